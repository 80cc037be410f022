/*
 * Draws a circular progress ring: a full background circle in one colour and, over it, an arc in
 * another colour whose sweep is the progress percentage. Defaults come from the field
 * initialisers, styled attributes in initAttributes override them, and setters can change them
 * later. The setters only store values and never call invalidate, so callers must trigger a redraw
 * themselves. onMeasure centres the circle in the measured box and shrinks the radius by the
 * horizontal padding before onDraw uses the shared Paint.
 */
package com.lansaren.dimensionplus.webview.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lansaren.dimensionplus.R;

public class CircleProgressView extends View {


    /**
     * width and height mirror the last measured size, and onMeasure sets circleX and circleY to
     * half of them, so values written through the setters only last until the next measure.
     */
    public float width;
    public float height;

    //圆形中点位置
    public float circleX;
    public float circleY;


    //圆环半径
    public float progressRadius = dpToPx(45);

    //圆环背景颜色
    public int progressBackgroundColor = Color.parseColor("#EDEDED");
    //圆环颜色
    public int progressColor = Color.parseColor("#358AFB");

    //当前进度，值域[0-100]
    public float progress = 0;

    //画线宽度
    public float progressStrokeWidth = dpToPx(5);

    //画线起点角度，默认-90°（12点钟方向）
    public float progressStartAngle = -90f;

    //画笔
    public Paint paint;

    //已从半径中扣除的内边距
    private float paddingOffset = 0f;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    /**
     * dp 转 px
     */
    public static  float dpToPx(float dp) {
        // Reads density from the system Resources rather than from a context, so it works in
        // static-free field initialisers before any constructor has run; 45dp at density 2 gives
        // 90px.
        return dp * getScreenDensity();
    }

    /**
     * 获取屏幕像素密度
     */
    private static  float getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * 初始化属性
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // As read below, indices 0 to 5 map to progress, background colour, progress colour,
        // radius, start angle and stroke width; each falls back to the field's current value, or
        // to zero for progress.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RsCircleProgressView);
        progress = typedArray.getFloat(0, 0f);
        progressColor = typedArray.getColor(2, progressColor);
        progressBackgroundColor = typedArray.getColor(1, progressBackgroundColor);
        progressStartAngle = typedArray.getFloat(4, progressStartAngle);
        progressStrokeWidth = typedArray.getDimension(5, progressStrokeWidth);
        progressRadius = typedArray.getDimension(3, progressRadius);
        // Recycled only after every value has been copied out, since the TypedArray must not be
        // used afterwards.
        typedArray.recycle();
        //初始化画笔
        paint = new Paint();
        // Stroke style makes drawCircle draw an outline ring rather than a filled disc, so the
        // background and the arc share the same band.
        paint.setStyle(Paint.Style.STROKE);//画笔样式
        paint.setAntiAlias(true);//消除锯齿
        // Stroke width is copied into the paint here and again in setProgressStrokeWidth.
        paint.setStrokeWidth(progressStrokeWidth);//画笔粗细
    }

    public float getCircleX() {
        return circleX;
    }

    public float getCircleY() {
        return circleY;
    }

    public float getProgress() {
        return progress;
    }

    public int getProgressBackgroundColor() {
        return progressBackgroundColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public float getProgressRadius() {
        return progressRadius;
    }

    public float getProgressStartAngle() {
        return progressStartAngle;
    }

    public float getProgressStrokeWidth() {
        return progressStrokeWidth;
    }

    //<editor-fold desc="ondraw">
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画背景圆圈
        paint.setColor(progressBackgroundColor);
        // The background ring is drawn first so the progress arc paints over it; both use the one
        // Paint, with only its colour switched.
        canvas.drawCircle(circleX, circleY, progressRadius, paint);
        //画进度圆环
        paint.setColor(progressColor);
        // The arc's bounding box is the square around the centre with the same radius, so the arc
        // lies exactly on the background circle.
        RectF oval = new RectF(circleX - progressRadius, circleY - progressRadius, circleX + progressRadius, circleY + progressRadius);
        // The sweep converts percent to degrees: progress 25 gives 90°, so with a start of -90 the
        // arc runs from 12 o'clock to 3 o'clock; useCenter false leaves an open arc with no wedge.
        canvas.drawArc(oval, progressStartAngle, 360 * progress / 100, false, paint);
    }
    //</editor-fold>


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The centre comes from the measured size alone; padding changes only the radius.
        circleX = width / 2;
        circleY = height / 2;
        // The deduction from the previous measure is restored before the current horizontal
        // padding is subtracted, so repeated measures don't keep shrinking the radius. With radius
        // 90 and padding 10 on each side, the first pass gives 90 + 0 − 20 = 70 and the next gives
        // 70 + 20 − 20 = 70.
        progressRadius += paddingOffset;
        paddingOffset = getPaddingLeft() + getPaddingRight();
        progressRadius -= paddingOffset;
    }


    public void setCircleX(float circleX) {
        this.circleX = circleX;
    }

    public void setCircleY(float circleY) {
        this.circleY = circleY;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setProgress(float progress) {
        // Not clamped; onDraw treats the value as a percentage, so 0 to 100 spans the full circle.
        this.progress = progress;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressRadius(float progressRadius) {
        this.progressRadius = progressRadius;
        // The new radius counts as undeducted, so the next measure subtracts the padding from it
        // exactly once.
        this.paddingOffset = 0f;
    }

    public void setProgressStartAngle(float progressStartAngle) {
        this.progressStartAngle = progressStartAngle;
    }

    public void setProgressStrokeWidth(float progressStrokeWidth) {
        this.progressStrokeWidth = progressStrokeWidth;
        // onDraw takes the width only from the paint, so updating the field alone would have no
        // visible effect.
        paint.setStrokeWidth(progressStrokeWidth);
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
