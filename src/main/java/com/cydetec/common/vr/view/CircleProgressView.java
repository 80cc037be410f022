/*
 * Draws a circular progress indicator: a full ring in the background color and, over it, an arc in
 * the progress color whose sweep is the progress percentage of 360 degrees. Colors, radius, stroke
 * width, start angle and initial progress come from XML attributes, with defaults taken from the
 * field initialisers. onMeasure centres the circle in the measured size, and onDraw paints it with
 * one shared Paint. Setters only store values, so callers must invalidate afterwards.
 * setProgressStrokeWidth also updates the Paint.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 */
public class CircleProgressView extends View {

    private float width, height;
    private Paint paint;

    private float circleX, circleY;
    /**
     * Defaults are converted with the system display density. For example, 45 dp at density 3 is
     * 135 px.
     */
    private float progressRadius = dpToPx(45);
    private int progressBackgroundColor = Color.parseColor("#EDEDED");
    private int progressColor = Color.parseColor("#358AFB");
    /**
     * Progress is on a 0 to 100 scale. onDraw does not clamp it, and a sweep of 360 degrees or
     * more draws the whole ring.
     */
    private float progress = 0;
    private float progressStrokeWidth = dpToPx(5);
    /**
     * -90 degrees is the top of the circle, since Canvas angles start at 3 o'clock and grow
     * clockwise.
     */
    private float progressStartAngle = -90f;

    public CircleProgressView(Context context) {
        super(context);
        parseAttributes(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {

        // The one-argument constructor passes null attrs, leaving values to the theme or to the
        // defaults given below.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                com.cydetec.common.vr.base.R.styleable.CircleProgressView);

        // Unlike the other attributes, progress falls back to 0 rather than to its field value.
        progress = a.getFloat(com.cydetec.common.vr.base.R.styleable.CircleProgressView_progress, 0f);

        progressColor = a.getColor(com.cydetec.common.vr.base.R.styleable.CircleProgressView_progress_color,
                progressColor);

        progressBackgroundColor = a.getColor(
                com.cydetec.common.vr.base.R.styleable.CircleProgressView_progress_background_color,
                progressBackgroundColor);

        progressStartAngle = a.getFloat(com.cydetec.common.vr.base.R.styleable.CircleProgressView_progress_start_angle,
                progressStartAngle);

        progressStrokeWidth = a.getDimension(
                com.cydetec.common.vr.base.R.styleable.CircleProgressView_progress_stroke_width,
                progressStrokeWidth);

        progressRadius = a.getDimension(
                com.cydetec.common.vr.base.R.styleable.CircleProgressView_progress_radius,
                progressRadius);
        a.recycle();

        // The paint is built after the attributes are read, so the XML stroke width applies.
        // Stroke width is copied into the paint here and in setProgressStrokeWidth.
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(progressStrokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The centre is recomputed on every measure pass, so values set through setCircleX or
        // setCircleY are overwritten at the next layout.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        circleX = width / 2;
        circleY = height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Map progress to [0,360] degrees
        float relativeProgress = progress * 360 / 100;
        // Progress 25 gives a 90 degree sweep, from the top to 3 o'clock with the default start
        // angle. The radius shrinks by the left padding minus the right padding: with paddings of
        // 10 and 4 px, 135 px becomes 129 px.
        float radius = progressRadius - (getPaddingLeft() - getPaddingRight());

        // Draw circle
        paint.setColor(progressBackgroundColor);
        // The radius is the centreline of the stroke, so half the stroke width extends outside it.
        canvas.drawCircle(circleX, circleY, radius, paint);

        // Draw progress
        paint.setColor(progressColor);
        // The arc uses the same centre and radius as the background circle, so it lies exactly
        // over the ring. useCenter false draws only the stroke, not a wedge.
        canvas.drawArc(new RectF(circleX - radius, circleY - radius,
                        circleX + radius, circleY + radius),
                progressStartAngle, relativeProgress, false, paint);
    }


    /**
     * Reads the system resources, so it works in static field initialisers before any Context
     * exists. It reflects the device display, not per-context overrides.
     */
    private static float getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    private static float dpToPx(float dp) {
        return dp * getScreenDensity();
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getCircleX() {
        return circleX;
    }

    public void setCircleX(float circleX) {
        this.circleX = circleX;
    }

    public float getCircleY() {
        return circleY;
    }

    public void setCircleY(float circleY) {
        this.circleY = circleY;
    }

    public float getProgressRadius() {
        return progressRadius;
    }

    public void setProgressRadius(float progressRadius) {
        this.progressRadius = progressRadius;
    }

    public float getProgressStartAngle() {
        return progressStartAngle;
    }

    public void setProgressStartAngle(float progressStartAngle) {
        this.progressStartAngle = progressStartAngle;
    }

    public int getProgressBackgroundColor() {
        return progressBackgroundColor;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Stores the value only. Call invalidate to redraw, as the circle loading group does.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgressStrokeWidth() {
        return progressStrokeWidth;
    }

    public void setProgressStrokeWidth(float progressStrokeWidth) {
        this.progressStrokeWidth = progressStrokeWidth;
        // The Paint is shared by both drawing passes, so the new width applies to the ring and the
        // arc at the next draw.
        paint.setStrokeWidth(progressStrokeWidth);
    }


}
