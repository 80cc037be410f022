/*
 * Sizes a RelativeLayout to a fixed width-to-height ratio, 2 by default, which XML can override.
 * On each measure pass onMeasure copies the incoming specs into a reused Spec, lets
 * AspectRatioMeasure replace one dimension with an exact size derived from the other, and passes
 * the result to the normal RelativeLayout measuring.
 */
package com.lansaren.android.view.vedio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lansaren.android.base.R;

public class AspectFrameLayout extends RelativeLayout {
    public float aspectRatio = 2f;


    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    public final void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cl_aspectRatioImageView);
        try {
            // A ratio of 0 or less from XML turns the ratio off, since AspectRatioMeasure then
            // leaves the specs untouched.
            aspectRatio = a.getFloat(R.styleable.cl_aspectRatioImageView_aspect_ratio, 2f);
        } finally {
            a.recycle();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Reused on every onMeasure to avoid allocating during layout.
     */
    public final AspectRatioMeasure.Spec measureSpec = new AspectRatioMeasure.Spec();

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureSpec.width = widthMeasureSpec;
        measureSpec.height = heightMeasureSpec;

        AspectRatioMeasure.measure(measureSpec, aspectRatio, this);

        super.onMeasure(measureSpec.width, measureSpec.height);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // requestLayout runs a new measure pass so the new ratio takes effect.
        requestLayout();
    }
}
