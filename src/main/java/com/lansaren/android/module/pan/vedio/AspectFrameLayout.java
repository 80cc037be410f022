package com.lansaren.android.module.pan.vedio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lansaren.android.module.pan.R;

/**
 * RelativeLayout whose width or height is derived from the other through aspectRatio (width /
 * height).
 */
public class AspectFrameLayout extends RelativeLayout {

    /**
     * Spec decides the widthSpec and heightSpec of this view
     */
    public final AspectRatioMeasure.Spec mSpec = new AspectRatioMeasure.Spec();

    public float aspectRatio = 2F;

    public AspectFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.cl_aspectRatioImageView);
        try {
            // Falls back to 2, meaning width is twice the height, when the attribute is absent.
            aspectRatio = typedArray.getFloat(R.styleable.cl_aspectRatioImageView_aspect_ratio, 2F);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * @return The ratio of width to height.
     * For example, 4f / 3f means width:height = 4 : 3.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        mSpec.widthSpec = widthMeasureSpec;
        mSpec.heightSpec = heightMeasureSpec;

        // Rewrites one of the two specs in mSpec, and the children are then measured with those
        // specs.
        AspectRatioMeasure.measureWithRatio(this.mSpec, aspectRatio, this);

        super.onMeasure(mSpec.widthSpec, mSpec.heightSpec);
    }

    /**
     * Set the ratio of width to height.
     * For example, 4f / 3f means width:height = 4 : 3.
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        // The ratio feeds onMeasure, so a new layout pass is needed.
        requestLayout();
    }
}
