/*
 * A RelativeLayout that keeps a width-to-height ratio, set from the cl_aspectRatioImageView
 * styleable (default 2) or from setAspectRatio. onMeasure passes the incoming specs through
 * AspectRatioMeasure.measureAspectRatio before the normal measure. When the layout height is
 * wrap_content or 0, the height becomes the width divided by the ratio; otherwise the width
 * becomes the height times the ratio.
 */
package com.lansaren.dimensionplus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lansaren.dimensionplus.R;

public class AspectFrameLayout extends RelativeLayout {
    public final AspectRatioMeasure.Spec measureSpec = new AspectRatioMeasure.Spec();

    public float aspectRatio = 2.0F;

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.cl_aspectRatioImageView);
            // Reads the first attribute of the styleable, falling back to 2.
            aspectRatio = a.getFloat(0, 2);

        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureSpec.widthSpec = widthMeasureSpec;
        measureSpec.heightSpec = heightMeasureSpec;

        // For example, a 400px width spec with a wrap_content height, an unconstrained height spec
        // and ratio 2 yields an exact 200px height spec.
        AspectRatioMeasure.measureAspectRatio(measureSpec, aspectRatio, this);

        super.onMeasure(measureSpec.widthSpec, measureSpec.heightSpec);
    }

    /**
     * Set the AspectFrameLayout to the specified aspect ratio.
     *
     * @param aspectRatio The width to height ratio for this AspectFrameLayout.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Triggers a new measure pass so that the new ratio takes effect.
        requestLayout();
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

}
