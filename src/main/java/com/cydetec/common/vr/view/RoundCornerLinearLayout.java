/*
 * A LinearLayout that draws rounded corners on top of its own rendering through a
 * RoundCornerClipper it owns. XML attributes set the corner color and four independent radii, the
 * view's size is passed to the clipper whenever it changes, and the corners are painted after the
 * normal draw so they cover the children's edges.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydetec.common.vr.base.R;

public class RoundCornerLinearLayout extends LinearLayout {
    private final RoundCornerClipper roundCornerClipper = new RoundCornerClipper(this);

    public RoundCornerLinearLayout(Context context) {
        super(context);
        applyAttributes(context, null, 0, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Without an AttributeSet the clipper keeps whatever values it was constructed with, and
        // callers can still set them through getRoundCornerClipper.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.cl_roundCornerLinearLayout, defStyle, defStyleRes);

        // Each corner defaults to transparent color and zero radius, so an unset attribute leaves
        // that corner square.
        roundCornerClipper.setCornerColor(typedArray.getColor(R.styleable.cl_roundCornerLinearLayout_corner_color, Color.TRANSPARENT));
        roundCornerClipper.setRadii(
                typedArray.getDimensionPixelSize(R.styleable.cl_roundCornerLinearLayout_top_left_radius, 0),
                typedArray.getDimensionPixelSize(R.styleable.cl_roundCornerLinearLayout_top_right_radius, 0),
                typedArray.getDimensionPixelSize(R.styleable.cl_roundCornerLinearLayout_bottom_left_radius, 0),
                typedArray.getDimensionPixelSize(R.styleable.cl_roundCornerLinearLayout_bottom_right_radius, 0));

        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first; the corners then go on top of them.
        super.draw(canvas);
        // Saving and restoring to the returned count undoes any clip or transform the clipper
        // leaves on the canvas before the parent continues drawing.
        int count = canvas.save();
        roundCornerClipper.drawCorners(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clipper needs the current width and height to place the right and bottom corners.
        roundCornerClipper.setSize(w, h);
    }

    public RoundCornerClipper getRoundCornerClipper() {
        return roundCornerClipper;
    }
}
