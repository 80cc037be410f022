package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cydetec.common.vr.base.R;

/**
 * ImageView whose second dimension is derived from the first through aspectRatio, which is width
 * divided by height.
 */
public class NaspectRatioImageView extends AppCompatImageView {

    private static final int DIMENSION_WIDTH = 0;
    private static final int DIMENSION_HEIGHT = 1;

    /**
     * The image's width/height aspect ratio.
     */
    private float aspectRatio = 1F;
    /**
     * The dominant measurement. Default to width.
     */
    private int dominantMeasurement = 0;

    public NaspectRatioImageView(Context context) {
        super(context);
    }

    public NaspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public NaspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attributeSet) {
        // An unknown dominant_measurement value from XML is not rejected here. It throws only when
        // onMeasure runs.
        TypedArray array = context.obtainStyledAttributes(attributeSet,
                R.styleable.cl_aspectRatioImageView);
        try {
            aspectRatio = array.getFloat(
                    R.styleable.cl_aspectRatioImageView_aspect_ratio, 1F);
            dominantMeasurement = array.getInt(
                    R.styleable.cl_aspectRatioImageView_dominant_measurement,
                    DIMENSION_WIDTH);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call runs first so the dominant dimension is already measured. Only the other
        // dimension is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;
        if (dominantMeasurement == DIMENSION_WIDTH) {
            width = getMeasuredWidth();
            // Example: a width of 300 with ratio 1.5 gives a height of 200. The cast truncates
            // toward zero.
            height = (int) (width / aspectRatio);
        } else if (dominantMeasurement == DIMENSION_HEIGHT) {
            height = getMeasuredHeight();
            // Example: a height of 200 with ratio 1.5 gives a width of 300, truncated to an int.
            width = (int) (height * aspectRatio);
        } else {
            throw new IllegalStateException("Unknown measurement with ID "
                    + dominantMeasurement);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Get image aspect ratio.
     *
     * @return aspect ratio in the form width/height
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Set the image aspect ratio. The value should be the width/height ratio.
     *
     * @param ratio width/height
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        // A new ratio only takes effect on the next measure pass, so a layout is requested.
        requestLayout();
    }

    /**
     * Get what measurement is currently the dominant one. The
     * {@link #DIMENSION_WIDTH} means width is used to calculate height and
     * {@link #DIMENSION_HEIGHT} means that the height is used to calculate
     * width.
     *
     * @return the value indicating which of the measures is used to calculate
     * the other.
     */
    public int getDominantMeasurement() {
        return dominantMeasurement;
    }

    /**
     * Set which of the measures is dominant - used to calculate the other
     * measurement. If {@link #DIMENSION_WIDTH} is passed, then the height will
     * be measured using the view's width. If {@link #DIMENSION_HEIGHT} is
     * passed, the width will be recalculated based on the height.
     *
     * @param dominantMeasurement dimension to use when measuring. Can be either
     *                            {@link #DIMENSION_WIDTH} to indicate that height should
     *                            be calculated based on the width and ratio, or
     *                            {@link #DIMENSION_HEIGHT} to indicate that width should be
     *                            calculated based on the height and ratio
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        // Only 0 (width) and 1 (height) are accepted.
        if (dominantMeasurement != DIMENSION_HEIGHT
                && dominantMeasurement != DIMENSION_WIDTH) {
            throw new IllegalArgumentException("Invalid measurement type.");
        }
        this.dominantMeasurement = dominantMeasurement;
        requestLayout();
    }


}
