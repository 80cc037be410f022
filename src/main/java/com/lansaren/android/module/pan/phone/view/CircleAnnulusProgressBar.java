/*
 * Shows progress as a pie wedge that sweeps clockwise from 12 o'clock, filled with a radial
 * gradient that is transparent at the centre and pieColor at the rim. onMeasure squares the view,
 * and onSizeChanged derives radius, rect and the shader. setProgress and setMax post a redraw.
 * onDraw draws the wedge and then reports the drawn progress to every listener on each draw, so a
 * listener can get the same value many times.
 */
package com.lansaren.android.module.pan.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CircleAnnulusProgressBar extends View {

    //默认值
    public final int defaultColor = Color.parseColor("#FFFFFF");
    public final int defaultPieColor = Color.parseColor("#FFFFFF");
    /**
     * This is static, so every instance's init writes it, and dpToPx of 0 dp always yields 0. The
     * strokeWidth field initializer reads it before init runs.
     */
    public static int zeroDp;

    // View的宽高
    public int width;
    public int height;
    // View 四周空白高度
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public RectF rect;
    public float radius;
    //当前位置
    public int progress = 0;
    //总进度
    public int max = 100;

    //环形的宽度
    public float strokeWidth = zeroDp;
    //画笔
    public Paint strokePaint;
    public Paint fillPaint;
    //镂空色
    public int pieColor;
    //圆环的颜色
    public int color = defaultColor;

    public ArrayList<OnProgressUpdateListener> listeners = new ArrayList<>();

    public CircleAnnulusProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircleAnnulusProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 55 dp at density 2.75 gives
        // 151.25 + 0.5 = 151.75, which truncates to 151.
        return (int) (dp * density + 0.5f);
    }

    public final void init(AttributeSet attrs) {
        zeroDp = dpToPx(getContext(), 0);
        progress = 0;
        max = 100;
        color = defaultColor;
        pieColor = defaultPieColor;
        strokeWidth = zeroDp;
        strokePaint = new Paint();
        strokePaint.setColor(color);//设置画笔颜色
        strokePaint.setStyle(Paint.Style.STROKE);//设置空心
        strokePaint.setStrokeWidth(strokeWidth);//空心宽度
        strokePaint.setAntiAlias(true);//抗锯齿

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    public final void updateShader(){
        // RadialGradient rejects a radius of zero or less, so until onSizeChanged sets radius no
        // shader is set. It is built there later from the current pieColor.
        if(radius<=0) return;
        // 中心透明，边缘为镂空色
        Shader shader = new RadialGradient(width / 2, height / 2, radius, 0, pieColor, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int curProgress = getProgress();
        if (curProgress > max) {
            curProgress = max;
        }
        // Example: progress 25 of max 100 gives 0.25 * 360 = 90 degrees. Multiplying by 1.0f first
        // avoids integer division, which would give 0 here.
        float sweepAngle = curProgress * 1.0f / getMax() * 360;
        // A start angle of -90 is 12 o'clock and a positive sweep runs clockwise. useCenter true
        // closes the arc into a pie wedge inside the padded rect.
        canvas.drawArc(rect,-90,sweepAngle,true,fillPaint);
        for (OnProgressUpdateListener listener : listeners) {
            listener.onProgressUpdate(curProgress);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 设置透明背景
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int measureWidthSize  = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A spec whose sides differ is squared to its smaller side before the mode checks. For
        // example, width EXACTLY 300 with height AT_MOST 200 measures 200x200.
        int minSize = measureWidthSize;
        if (measureWidthSize != measureHeightSize) {
            minSize = Math.min(minSize, measureHeightSize);
            measureWidthSize = minSize;
            measureHeightSize = minSize;
        }
        int widthResultSize = dpToPx(getContext(), 55);
        int heightResultSize = dpToPx(getContext(), 55);
        if (measureWidthMode == MeasureSpec.EXACTLY || measureHeightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(measureWidthSize, measureHeightSize);
        } else if (measureWidthMode == MeasureSpec.AT_MOST && measureHeightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthResultSize, heightResultSize);
        } else if (measureWidthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthResultSize, measureHeightSize);
        } else if (measureHeightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(measureWidthSize, heightResultSize);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        // The radius is 98% of half the smaller side less the horizontal padding: 200x200 with no
        // padding gives 100 * 0.98 = 98, so the gradient reaches pieColor just inside the wedge
        // edge.
        radius = (float) ((Math.min(width, height) - paddingLeft - paddingRight) / 2F * 0.98);
        rect = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
        updateShader();
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // A negative maximum is stored as 0, and postInvalidate lets this be called from any
        // thread.
        if (max < 0) {
            max = 0;
        }
        this.max = max;
        postInvalidate();
    }

    public void setPieColor(int pieColor) {
        this.pieColor = pieColor;
        updateShader();
    }

    /**
     * 设置进度
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public interface OnProgressUpdateListener{
        void onProgressUpdate(int currentProgress);
    }

}
