/*
 * Base FrameLayout for loading overlays; each concrete subclass inflates its own content and must
 * supply setProgress, whose Integer argument it is free to ignore.
 */
package com.lansaren.dimensionplus.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract public class AbstractLoadingGroup extends FrameLayout {
    public AbstractLoadingGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    abstract public void setProgress(Integer progress);
}
