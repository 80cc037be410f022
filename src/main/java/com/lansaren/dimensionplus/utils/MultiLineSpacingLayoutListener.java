/*
 * Sets a TextView's line spacing after its text is laid out, then unregisters; textView, add and
 * mult must be assigned first.
 */
package com.lansaren.dimensionplus.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class MultiLineSpacingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public TextView textView;
    public float add;
    public float mult;

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        int lineCount = this.textView.getLineCount();
        // Zero lines means no layout has happened yet, so the listener stays registered.
        if (0 < lineCount) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                this.textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            // Single-line text is reset to no extra spacing and a multiplier of 1.
            if (lineCount > 1) {
                this.textView.setLineSpacing(this.add, this.mult);
            } else {
                this.textView.setLineSpacing(0.0F, 1.0F);
            }
        }

    }
}
