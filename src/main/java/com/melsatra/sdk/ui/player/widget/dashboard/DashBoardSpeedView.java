/*
 * Draws a semicircular speed gauge centred on the bottom middle of the view. It has 45 ticks on an
 * arc: ticks up to the current value are highlighted, with a triangular cursor at the current
 * tick, and the rest are dimmed. Below the ticks it shows the speed, converted to km/h or mph,
 * with its unit. setCurrentValue stores the speed, which the conversion constants treat as m/s,
 * and redraws. setMaxValue and setInternalUnit only store their values, so the change shows on the
 * next redraw. Every size is a fraction of the measured width, so the gauge scales with its
 * layout.
 */
package com.melsatra.sdk.ui.player.widget.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 仪表盘数据——速度显示</br>
 * 进度条控件。以圆弧刻度形式显示进度
 */
public class DashBoardSpeedView extends View {

    private Paint mPaint = new Paint();

    /**
     * Speed in m/s; its ratio to mMaxValue chooses the highlighted tick.
     */
    private float mCurrentValue = 0;
    private float mMaxValue = 50;
    /**
     * true selects km/h and false selects mph, for both the number and the unit label.
     */
    private boolean mInternalUnit = true;

    /** 进度条刻度数量 */
    private static final int PROGRESS_STEP_COUNT = 45;
    /** 进度条刻度线长度（相对控件大小） */
    private static final float PROGRESS_STEP_LINE_LENGTH = 4f / 100;
    /** 进度条刻度线长度（相对控件大小） 当前对应刻度 */
    private static final float PROGRESS_STEP_LINE_LENGTH_CURRENT = 7f / 100;
    /** 进度条刻度线外边缘距离中心点距离（相对控件大小） */
    private static final float PROGRESS_STEP_LINE_OUTER_DISTANCE_TO_CENTER = 40f / 100;
    /** 游标三角形顶点距离中心点距离（相对控件大小） */
    private static final float PROGRESS_STEP_CURSOR_INNER_DISTANCE_TO_CENTER = 0.43f;
    /** 刻度线宽度（相对控件大小） */
    private static final float PROGRESS_STEP_LINE_WIDTH = 0.012f;
    /** 游标三角形边长（相对控件大小） */
    private static final float PROGRESS_STEP_CURSOR_SIDE_LENGTH = 5f / 100;
    /** 进度条已完成部分颜色 */
    private static final int PROGRESS_STEP_COLOR_PROGRESS = Color.parseColor("#FFFFD200");
    /** 进度条未完成部分颜色 */
    private static final int PROGRESS_STEP_COLOR_UNPROGRESS = Color.parseColor("#99FFFFFF");

    /** 速度值文字距离底部距离（相对宽度）上限 */
    private static final float SPEED_VALUE_RECT_Y_START = 14f / 100;
    /** 速度值文字距离底部距离（相对宽度）下限 */
    private static final float SPEED_VALUE_RECT_Y_END = 22f / 100;
    /** 速度值文字大小（相对宽度） */
    private static final float SPEED_VALUE_RECT_TEXT_SIZE = 12f / 100;
    /** 速度值颜色 */
    private static final int SPEED_VALUE_COLOR = Color.parseColor("#FFFFFFFF");

    /** 速度单位文字距离底部距离（相对宽度）上限 */
    private static final float SPEED_UNIT_RECT_Y_START = 2f / 100;
    /** 速度单位文字距离底部距离（相对宽度）下限 */
    private static final float SPEED_UNIT_RECT_Y_END = 10f / 100;
    /** 速度单位文字大小（相对宽度） */
    private static final float SPEED_UNIT_RECT_TEXT_SIZE = 8f / 100;
    /** 速度单位颜色 */
    private static final int SPEED_UNIT_COLOR = Color.parseColor("#FFFFFFFF");

    private static final String SPEED_UNIT_INTERNATIONAL = "KM/H";
    private static final String SPEED_UNIT_BRITISH = "MPH";
    /** m/s -> km/h ratio */
    private static final float M_S2KM_H = 3.6f;
    /** m/s -> mile/h ratio */
    private static final float M_S2MI_H = 2.2369363f;

    public DashBoardSpeedView(Context context) {
        super(context);
    }

    public DashBoardSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashBoardSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DashBoardSpeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No invalidate here, so the new maximum shows only on the next redraw.
     */
    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
    }

    public void setCurrentValue(float currentValue) {
        mCurrentValue = currentValue;

        invalidate();
    }

    public void setInternalUnit(boolean internalUnit) {
        this.mInternalUnit = internalUnit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shadow is set on every draw. A software layer lets the shadow render under lines and
        // paths, not only under text, when hardware acceleration is on.
        mPaint.setAntiAlias(true);
        mPaint.setShadowLayer(3, 0, 0, Color.parseColor("#80000000"));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        drawProgressSteps(canvas);
    }

    /**
     * 画进度条刻度线
     */
    private void drawProgressSteps(Canvas canvas) {
        // The arc's centre is the bottom middle of the measured size.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Stroke width is 1.2% of the width, so a 500 px view draws 6 px ticks with round caps.
        mPaint.setStrokeWidth(width * PROGRESS_STEP_LINE_WIDTH);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        int currentProgressCount;
        // 当前刻度下标。刻度 0~44，故已完成刻度点数 1~45
        int currentProgressIndex = (int) ((PROGRESS_STEP_COUNT - 1) * mCurrentValue / mMaxValue);
        // 超出范围的数值限制在首尾刻度
        currentProgressIndex = Math.max(0, Math.min(currentProgressIndex, PROGRESS_STEP_COUNT - 1));
        // For example, 25 of a maximum of 50 gives (int)(44 * 25 / 50) = 22, so 23 ticks are
        // highlighted and 22 are dimmed. A zero maximum makes the float division infinite or NaN,
        // and the int cast plus the clamp then picks the last tick, or the first tick for a zero
        // or negative value.
        currentProgressCount = currentProgressIndex + 1;
        // Four floats per tick (x0, y0, x1, y1), the layout canvas.drawLines expects.
        float[] progressPoints = new float[currentProgressCount * 4];
        for (int i = 0; i < currentProgressCount; i++) {
            boolean isCurrent = (i == currentProgressIndex);
            if (isCurrent) { // 当前刻度处加一额外三角形游标
                float[][] trianglePoints = getCursorTrianglePosition(i, width, height);
                // The cursor is filled. The tick lines that follow keep using the stroke width for
                // their thickness.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(PROGRESS_STEP_COLOR_PROGRESS);
                Path strokePath = new Path();
                strokePath.moveTo(trianglePoints[0][0], trianglePoints[0][1]);
                strokePath.lineTo(trianglePoints[1][0], trianglePoints[1][1]);
                strokePath.lineTo(trianglePoints[2][0], trianglePoints[2][1]);
                strokePath.close();
                canvas.drawPath(strokePath, mPaint);
            }
            // The current tick is longer than the others: it reaches inward 7% of the width
            // instead of 4%.
            float[] points = getSingleLinePosition(i, isCurrent, width, height);
            int nowPos = i * 4;
            progressPoints[nowPos] = points[0];
            progressPoints[nowPos + 1] = points[1];
            progressPoints[nowPos + 2] = points[2];
            progressPoints[nowPos + 3] = points[3];
        }
        mPaint.setColor(PROGRESS_STEP_COLOR_PROGRESS);
        canvas.drawLines(progressPoints, mPaint);

        // Dimmed ticks start at index currentProgressCount, so index 22 gives 22 dimmed ticks,
        // numbered 23 to 44. At index 44 the array is empty and no dimmed tick is drawn.
        float unProgressPoints[] = new float[(PROGRESS_STEP_COUNT - 1 - currentProgressIndex) * 4];
        for (int i = 0; i < PROGRESS_STEP_COUNT - 1 - currentProgressIndex; i++) {
            float[] points = getSingleLinePosition(currentProgressCount + i, false, width, height);
            int nowPos = i * 4;
            unProgressPoints[nowPos] = points[0];
            unProgressPoints[nowPos + 1] = points[1];
            unProgressPoints[nowPos + 2] = points[2];
            unProgressPoints[nowPos + 3] = points[3];
        }
        mPaint.setColor(PROGRESS_STEP_COLOR_UNPROGRESS);
        canvas.drawLines(unProgressPoints, mPaint);

        mPaint.setTextAlign(Paint.Align.CENTER);

        mPaint.setColor(SPEED_VALUE_COLOR);
        mPaint.setTextSize(SPEED_VALUE_RECT_TEXT_SIZE * width);
        // Only the band's centre is used. With width 500 and height 300, the band spans y 190 to
        // 230, so the text is centred vertically at 210.
        RectF valueRectF = new RectF(0, height - SPEED_VALUE_RECT_Y_START * width, width, height - SPEED_VALUE_RECT_Y_END * width);
        // Ten m/s shows as 36.00 km/h or 22.37 mph. String.format uses the default locale, so the
        // decimal separator can be a comma.
        canvas.drawText(String.format("%.2f", mInternalUnit ? mCurrentValue * M_S2KM_H : mCurrentValue * M_S2MI_H), valueRectF.centerX(), valueRectF.centerY() + getBaselineDistance(), mPaint);

        mPaint.setColor(SPEED_UNIT_COLOR);
        mPaint.setTextSize(SPEED_UNIT_RECT_TEXT_SIZE * width);
        // With the same 500x300 view, the unit band spans y 250 to 290, centred at 270, below the
        // value.
        RectF unitRectF = new RectF(0, height - SPEED_UNIT_RECT_Y_START * width, width, height - SPEED_UNIT_RECT_Y_END * width);
        canvas.drawText(mInternalUnit ? SPEED_UNIT_INTERNATIONAL : SPEED_UNIT_BRITISH, unitRectF.centerX(), unitRectF.centerY() + getBaselineDistance(), mPaint);
    }

    /**
     * 文字居中调整（向下）距离, from the paint's current text size, so it is read after each
     * setTextSize. (bottom - top) / 2 - bottom moves a vertical centre down to the baseline.
     */
    private float getBaselineDistance() {
        // top is negative and bottom positive. For example, top -40 and bottom 10 give 25 - 10 =
        // 15 px of downward shift.
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        return (bottom - top) / 2 - bottom;//基线中间点的y轴计算公式
    }

    /**
     * 获取一条进度条刻度线坐标
     *
     * @param i              第 i 个点，[0,PROGRESS_STEP_COUNT - 1]
     * @param isCurrent      是否当前刻度，当前刻度和其它刻度不同长度
     * @return {x0, y0, x1, y1}
     */
    private float[] getSingleLinePosition(int i, boolean isCurrent, int viewWidth, int viewHeight) {
        // 按三角函数计算，x = x0 + r * sin(θ)，y = y0 + r * cos(θ)
        double theta = (float) (Math.PI * (PROGRESS_STEP_COUNT - i) / (PROGRESS_STEP_COUNT + 1) + Math.PI / 2);
        // Tick i sits at the angle π(45 − i)/46 + π/2, so ticks are π/46 apart. Because x uses sin
        // and y uses cos, tick 0 is just above the left end of the arc and tick 44 just above the
        // right end, and the arc sweeps over the top.
        float sin = (float) Math.sin(theta);
        float cos = (float) Math.cos(theta);
        // Radii are truncated to ints. With a 500 px width, the outer radius is 200 and the inner
        // radius is about 180 for a normal tick or about 165 for the current one.
        int outerRadius = (int) (viewWidth * PROGRESS_STEP_LINE_OUTER_DISTANCE_TO_CENTER);
        int innerRadius = (int) (viewWidth * (PROGRESS_STEP_LINE_OUTER_DISTANCE_TO_CENTER - (isCurrent ? PROGRESS_STEP_LINE_LENGTH_CURRENT : PROGRESS_STEP_LINE_LENGTH)));
        float centerX = viewWidth * 1f / 2;
        float centerY = viewHeight * 1f;
        return new float[]{outerRadius * sin + centerX, outerRadius * cos + centerY, innerRadius * sin + centerX, innerRadius * cos + centerY};
    }

    /**
     * 获取进度条当前位置游标三角形坐标
     *
     * @param i              第 i 个点，[0,PROGRESS_STEP_COUNT - 1]
     * @return trianglePosition = new float[3][2];
     * trianglePosition[0]-三角形的顶点
     * trianglePosition[1]-相对三角形顶点逆时针
     * trianglePosition[2]-相对三角形顶点顺时针
     */
    private float[][] getCursorTrianglePosition(int i, int viewWidth, int viewHeight) {
        float[][] trianglePosition = new float[3][2];
        float theta = (float) (Math.PI * (PROGRESS_STEP_COUNT - i) / (PROGRESS_STEP_COUNT + 1) + Math.PI / 2);
        float sin = (float) Math.sin(theta);
        float cos = (float) Math.cos(theta);
        float centerX = viewWidth * 1f / 2;
        float centerY = viewHeight * 1f;
        // The apex sits on tick i's angle at 0.43 of the width from the centre, just beyond the
        // 0.40 outer tick radius.
        trianglePosition[0] = new float[]{sin * viewWidth * PROGRESS_STEP_CURSOR_INNER_DISTANCE_TO_CENTER + centerX, cos * viewWidth * PROGRESS_STEP_CURSOR_INNER_DISTANCE_TO_CENTER + centerY};
        // 第一个点对应的角度：半径角度减去 30 度再减去 90 度
        double theta1 = theta - 0.5235988f - 1.5707964f;
        // Each base corner lies one side length (5% of the width) from the apex, 30° either side
        // of the outward radius. This makes the triangle equilateral, with its apex pointing
        // inward at the tick.
        trianglePosition[1] = new float[]{trianglePosition[0][0] + (float) (PROGRESS_STEP_CURSOR_SIDE_LENGTH * viewWidth * Math.cos(theta1)), trianglePosition[0][1] - (float) (PROGRESS_STEP_CURSOR_SIDE_LENGTH * viewWidth * Math.sin(theta1))};
        // 第二个点对应的角度：60 度减去半径角度
        double theta2 = 1.0471976f - theta;
        trianglePosition[2] = new float[]{trianglePosition[0][0] + (float) (PROGRESS_STEP_CURSOR_SIDE_LENGTH * viewWidth * Math.cos(theta2)), trianglePosition[0][1] + (float) (PROGRESS_STEP_CURSOR_SIDE_LENGTH * viewWidth * Math.sin(theta2))};
        return trianglePosition;
    }
}
