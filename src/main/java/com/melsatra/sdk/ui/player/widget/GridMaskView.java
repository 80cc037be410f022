/*
 * Draws a 3x3 grid of thin, translucent white lines across the whole view, with a small white
 * cross at its centre. onDraw reuses one Paint for both passes: first the grid with the line
 * colour and width, then the cross in white with the thicker cross width. Both colour and stroke
 * width are set again before each pass, because the Paint keeps whatever the previous pass left.
 */
package com.melsatra.sdk.ui.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.sdk.util.FrameworksSystemUtils;

/**
 * 画面网格遮罩
 */
public class GridMaskView extends View {
    /** 列 */
    public static final int COLUMNS = 3;
    /** 行 */
    public static final int ROWS = 3;

    /** 分割线粗细 */
    public static final float LINE_WIDTH = 0.5f;
    /** 分割线颜色 */
    private static final int LINE_COLOR = Color.parseColor("#B1FFFFFF");

    /** 中间十字长度 */
    private static final float CROSS_SIZE = 9.5f;
    /** 中间十字粗细 */
    private static final float CORSS_STRING_WIDTH = 1.0f;

    /** 交点处的圆点半径 */
    public static final int POINT_RADIUS = 3;

    Paint mPaint = new Paint();
    /**
     * Pixel sizes are worked out once per instance, when the view is constructed, not on each
     * draw.
     */
    private int mCrossSize = FrameworksSystemUtils.dp2px(CROSS_SIZE);
    private int mLineWidth = FrameworksSystemUtils.dp2px(LINE_WIDTH);
    private int mCorssStringWidth = FrameworksSystemUtils.dp2px(CORSS_STRING_WIDTH);

    public GridMaskView(Context context) {
        this(context, null);
    }

    public GridMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(LINE_COLOR);
        mPaint.setStrokeWidth(mLineWidth);
        drawVertical(canvas);
        drawHorizontal(canvas);

        mPaint.setColor(Color.WHITE);
        // Integer division centres the cross's extent: a width of 1080 and a cross of 25 px give
        // left 527, so the horizontal arm runs from 527 to 552 at height / 2.
        int left = (getWidth() - mCrossSize) / 2;
        int top = (getHeight() - mCrossSize) / 2;
        mPaint.setStrokeWidth(mCorssStringWidth);
        canvas.drawLine(left, getHeight() / 2, left + mCrossSize, getHeight() / 2, mPaint);
        canvas.drawLine(getWidth() / 2, top, getWidth() / 2, top + mCrossSize, mPaint);
    }

    private void drawVertical(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The spacing is an integer: a width of 1000 gives a space of 333, so lines fall at x =
        // 333 and 666, and the leftover pixel widens the last column.
        int space = w / COLUMNS;
        float startX, startY, endX, endY;
        startY = 0;
        endY = h;
        // Only COLUMNS - 1 inner lines are drawn, and the view's edges get none.
        for (int i = 0; i < COLUMNS - 1; i++) {
            startX = endX = (i + 1) * space;
            canvas.drawLine(startX, startY, endX, endY, mPaint);
        }
    }

    private void drawHorizontal(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int space = h / ROWS;
        float startX, startY, endX, endY;
        startX = 0;
        endX = w;
        for (int i = 0; i < ROWS - 1; i++) {
            startY = endY = (i + 1) * space;
            canvas.drawLine(startX, startY, endX, endY, mPaint);
        }
    }

}
