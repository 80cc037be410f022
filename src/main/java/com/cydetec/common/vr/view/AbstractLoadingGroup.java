/*
 * Defines a loading overlay laid out as a FrameLayout: callers show it, set a logo from a path or
 * a resource, report integer progress, dismiss it and release its image.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbstractLoadingGroup extends FrameLayout {

    public AbstractLoadingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void show();

    public abstract void loadLogo(String imagePath);

    public abstract void setLogoResource(int resId);

    public abstract void setProgress(Integer progress);

    public abstract void dismiss();

    public abstract void release();

}
