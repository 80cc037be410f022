/*
 * RelativeLayout that keeps a width-to-height ratio. The ratio comes from the
 * rsplayer_aspect_ratio XML attribute, defaulting to 2.0, and can be changed at runtime. Each
 * measure pass rewrites the incoming specs through AspectRatioMeasure before RelativeLayout
 * measures normally.
 */
package com.lansaren.android.player.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lansaren.android.base.R;

public class AspectFrameLayout extends RelativeLayout {
    public float aspectRatio = 2.0f;
    /**
     * Reused across measure passes so onMeasure allocates nothing; it is meaningful only during a
     * single pass.
     */
    public final AspectRatioMeasure.Spec measureSpec = new AspectRatioMeasure.Spec();

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rsplayer_cl_aspectRatioImageView);
        try {
            aspectRatio = a.getFloat(R.styleable.rsplayer_cl_aspectRatioImageView_rsplayer_aspect_ratio, 2.0f);
        } finally {
            // Recycling in finally releases the TypedArray even if reading the float throws.
            a.recycle();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureSpec.width = widthMeasureSpec;
        measureSpec.height = heightMeasureSpec;
        // Example: an exact width of 800, a wrap_content height and ratio 2.0 turn the height spec
        // into EXACTLY 400.
        AspectRatioMeasure.measure(measureSpec, aspectRatio, this);
        super.onMeasure(measureSpec.width, measureSpec.height);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // requestLayout starts a new measure pass so the new ratio is applied.
        requestLayout();
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

}
