/*
 * Draws a horizontal ruler along the bottom edge: a line from the left padding to rulerLength, a
 * short tick at each end, and the label centred at rulerLength / 2. setRuler stores the length and
 * label, then asks for a new layout and a redraw. rulerLength is used as an absolute x position,
 * measured from the left edge of the view.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.ui.dp

public class CustomRulerView : View {

    /**
     * The value is in pixels. It sets the right end of the line and ticks, and the label's centre
     * is half of it.
     */
    private var rulerLength = 0
    private var label = ""

    private val linePaint = Paint().apply {
        color = Color.parseColor("#d9ffffff")
        strokeWidth = 2f
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    /**
     * The copy starts with the line's colour and width, and later changes to one paint do not
     * reach the other.
     */
    private val tickPaint = Paint(linePaint)
    private val textPaint = Paint().apply {
        color = Color.parseColor("#d9ffffff")
        textSize = 11.dp.toFloat()
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    /**
     * No constructor takes only a Context, so code that creates this view must pass attrs, even as
     * null.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {

    }

    /**
     * postInvalidate and the posted requestLayout let this be called off the UI thread. The layout
     * request measures the view again, so a wrap_content width follows the new rulerLength.
     */
    fun setRuler(rulerLength: Int, text: String) {
        this.rulerLength = rulerLength
        this.label = text
        post { requestLayout() }
        postInvalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 如果不可见，则不绘制
        if (visibility != VISIBLE) {
            return
        }

        val startX = this.paddingLeft.toFloat()

        // Lifting the line by half its 2 px stroke keeps the whole stroke inside the bottom edge.
        val horizontalLineY = height - (linePaint.strokeWidth / 2)
        canvas.drawLine(
            startX + linePaint.strokeWidth / 2,
            height - linePaint.strokeWidth / 2,
            rulerLength - paddingRight - linePaint.strokeWidth / 2,
            horizontalLineY,
            linePaint
        )

        canvas.drawLine(
            paddingLeft + tickPaint.strokeWidth / 2,
            height - 5.dp + tickPaint.strokeWidth / 2,
            paddingLeft + tickPaint.strokeWidth,
            height - tickPaint.strokeWidth / 2,
            tickPaint
        )

        // The right tick rises 5 dp from the bottom, at the line's right end.
        canvas.drawLine(
            rulerLength - paddingRight - tickPaint.strokeWidth / 2,
            height - 5.dp.toFloat(),
            rulerLength - paddingRight - tickPaint.strokeWidth / 2,
            height - tickPaint.strokeWidth / 2,
            tickPaint
        )

        val textWidth = textPaint.measureText(this.label)
        // Align.CENTER centres the text on x = rulerLength / 2. The baseline is half the text size
        // above the bottom edge.
        canvas.drawText(
            this.label,
            rulerLength / 2f,
            height - textPaint.textSize / 2,
            textPaint
        )
    }

    /**
     * For EXACTLY the given size is used. For AT_MOST and UNSPECIFIED the desired size is returned
     * without being capped. For example, with rulerLength 100, a 2 px stroke and no padding, the
     * width is 100 * 2 + 4 = 204.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val desiredHeight =
            (textPaint.textSize + tickPaint.strokeWidth * 2 + paddingTop + paddingBottom)
        val desiredWidth = rulerLength * 2 + tickPaint.strokeWidth * 2

        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            else -> (desiredWidth + paddingLeft + paddingRight).toInt()
        }

        val height = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            else -> (desiredHeight + paddingTop + paddingBottom).toInt()
        }

        setMeasuredDimension(width, height)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }
}
