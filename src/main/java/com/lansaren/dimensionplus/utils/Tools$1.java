package com.lansaren.dimensionplus.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class Tools$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    public TextView val$textView;
    public float val$add;
    public float val$mult;

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        int lineCount = this.val$textView.getLineCount();
        // The line count is 0 until the text has been laid out, so nothing happens before a real
        // layout.
        if (0 < lineCount) {
            if (Build.VERSION.SDK_INT >= 16) {
                // Removed on the first laid-out pass so spacing is set once; the removal method
                // was renamed in API 16.
                this.val$textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                this.val$textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            // Extra spacing applies only to multi-line text; a single line gets the default (0
            // added, 1.0 multiplier).
            if (lineCount > 1) {
                this.val$textView.setLineSpacing(this.val$add, this.val$mult);
            } else {
                this.val$textView.setLineSpacing(0.0F, 1.0F);
            }
        }

    }
}
