/*
 * An ImageView that shifts its centered, unscaled drawable according to tilt values pushed in from
 * GyroscopeManager, giving a parallax effect. The view registers with the manager when attached
 * and unregisters when detached unless tilt has been switched off. update stores the latest tilt
 * and redraws. onMeasure works out how far the drawable may move on each axis and onDraw
 * translates the canvas by that range times the tilt. While paused, updates are ignored and the
 * image draws without offset.
 */
package com.cydetec.common.vr.view.gyroscope;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class GyroscopeImageView extends ImageView {

    private float maxOffsetX;
    private float maxOffsetY;
    private double tiltX;
    private double tiltY;
    private float offsetX;
    private float offsetY;
    protected double gyroSensitivityX;
    protected double gyroSensitivityY;
    private boolean paused;
    private boolean gyroscopeDisabled;

    public GyroscopeImageView(Context context) {
        super(context);
        init();
    }

    public boolean isPaused() {
        return paused;
    }

    public void setOnPause(boolean pause) {
        paused = pause;
    }

    public GyroscopeImageView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public GyroscopeImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER);
    }

    public void setGyroscopeEnable(boolean enable){
        // The flag keeps onAttachedToWindow from registering the view again after it was switched
        // off.
        gyroscopeDisabled = !enable;
        if (enable) {
            GyroscopeManager.getInstance().register(this);
        } else {
            GyroscopeManager.getInstance().unregister(this);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested scale type is replaced with CENTER so the drawable keeps its intrinsic
        // size, which the offset range in onMeasure assumes.
        super.setScaleType(ScaleType.CENTER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GyroscopeManager manager = GyroscopeManager.getInstance();
        if (manager == null || gyroscopeDisabled) return;
        manager.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GyroscopeManager manager = GyroscopeManager.getInstance();
        if (manager == null) return;
        manager.unregister(this);
    }

    public void update(double tiltX, double tiltY) {
        // Tilt received while paused is dropped, not stored for later.
        if (isPaused()) return;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // While paused the previous offset range is kept.
        if (isPaused()) return;

        // Uses the sizes from the measure specs rather than the measured dimensions.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int availW = width - getPaddingLeft() - getPaddingRight();
        int availH = height - getPaddingTop() - getPaddingBottom();
        if (getDrawable() != null) {
            int sizeX = getDrawable().getIntrinsicWidth();
            int sizeY = getDrawable().getIntrinsicHeight();
            // Half the difference between drawable and padded space; a 1200-pixel-wide drawable in
            // 1000 pixels gives a maxOffsetX of 100, and abs keeps the range positive when the
            // drawable is the smaller one.
            maxOffsetX = Math.abs((sizeX - availW) * .5f);
            maxOffsetY = Math.abs((sizeY - availH) * .5f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null && !isInEditMode() && !isPaused()) {
            // With maxOffsetX 100 and tiltX 0.5, the image is drawn 50 pixels to the right.
            offsetX = (float) (maxOffsetX * tiltX);
            offsetY = (float) (maxOffsetY * tiltY);
            canvas.save();
            canvas.translate(offsetX, offsetY);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Returns the offset from the last offset draw, not one computed from the current tilt.
     */
    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

}
