/*
 * Image view that shifts its drawable inside its bounds as the device tilts, which produces a
 * parallax effect. GyroscopeManager pushes tilt ratios in through setTilt. onMeasure works out how
 * far the image may move, and onDraw translates the canvas by the tilt times that limit. Attaching
 * to a window registers the view with the manager and detaching removes it. While paused, tilt
 * updates are ignored and drawing is not shifted.
 */
package com.lansaren.dimensionplus.gyroscope;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class GyroscopeImageView extends AppCompatImageView {

    /**
     * Tilt ratios from GyroscopeManager, within -1 to 1 because the manager clamps angles to
     * maxAngle before dividing by it.
     */
    public double tiltX;
    public double tiltY;
    /**
     * Largest shift in pixels along each axis, set in onMeasure.
     */
    public float maxOffsetX;
    public float maxOffsetY;
    public float offsetX;
    public float offsetY;
    public boolean paused;
    public boolean gyroscopeDisabled;

    public GyroscopeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public GyroscopeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScaleType();
    }

    /**
     * CENTER keeps the drawable at its intrinsic size, so the part larger than the view is what
     * the offset can reveal.
     */
    public final void initScaleType() {
        setScaleType(ScaleType.CENTER);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * A paused view keeps its old tilt and skips the redraw.
     */
    public void setTilt(double tiltX, double tiltY) {
        if (isPaused()) return;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        invalidate();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Registration is skipped while the gyroscope is disabled, and the manager feeds the view only
     * once its activity is registered.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        GyroscopeManager gyroscopeManager = GyroscopeManager.getInstance();
        if (gyroscopeManager != null && !gyroscopeDisabled) {
            GyroscopeManager.getInstance().registerView(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GyroscopeManager gyroscopeManager = GyroscopeManager.getInstance();
        if (gyroscopeManager != null) {
            GyroscopeManager.getInstance().unregisterView(this);
        }
    }

    /**
     * Example: maxOffsetX 100 and tiltX -0.5 give offsetX -50, which draws the image 50 px to the
     * left. save and restore keep the translation from carrying over into later drawing on this
     * canvas.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null || isInEditMode() || isPaused()) {
            super.onDraw(canvas);
            return;
        }
        offsetX = (float) (maxOffsetX * tiltX);
        offsetY = (float) (maxOffsetY * tiltY);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Example: a 1200 px wide drawable in a 1000 px content width gives maxOffsetX 100, which is
     * half the overflow on each side. Because of abs, an image smaller than the view also gets a
     * positive limit.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isPaused()) return;
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        if (getDrawable() != null) {
            int imageWidth = getDrawable().getIntrinsicWidth();
            int imageHeight = getDrawable().getIntrinsicHeight();
            maxOffsetX = Math.abs((imageWidth - width) * 0.5f);
            maxOffsetY = Math.abs((imageHeight - height) * 0.5f);
        }
    }

    /**
     * Calls super.setScaleType because this class's own setScaleType always forces CENTER.
     * Disabling switches to CENTER_CROP and stops tilt updates.
     */
    public void setGyroscopeEnable(boolean enable) {
        gyroscopeDisabled = !enable;
        if (enable) {
            GyroscopeManager.getInstance().registerView(this);
            super.setScaleType(ScaleType.CENTER);
        } else {
            GyroscopeManager.getInstance().unregisterView(this);
            super.setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setOnPause(boolean onPause) {
        this.paused = onPause;
    }

    /**
     * Ignores any requested type, including one from layout attributes, so the scale type stays
     * CENTER.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.CENTER);
    }
}
