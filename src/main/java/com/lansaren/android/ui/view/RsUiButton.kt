/*
 * Draws a rounded, optionally bordered background behind the text of a text view. Colours, border
 * width and corner radius are read once from attributes in init. Each onDraw rebuilds a rounded
 * path inset by half the border width, fills it, strokes it only when the width is positive, and
 * then lets the superclass draw the text on top.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lansaren.android.ui.R

/**
 * 自定义Button实现圆角与描边
 */
class RsUiButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var fillColor: Int = Color.BLUE
    private var borderColor: Int = Color.WHITE
    private var borderWidth: Float = 0f
    private var buttonRadius: Float = 0f

    init {
        // Missing attributes fall back to a blue fill, a white border, no border and square
        // corners.
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RsCustomView)
        fillColor = typedArray.getColor(R.styleable.RsCustomView_rsFillColor, Color.BLUE)
        borderColor = typedArray.getColor(R.styleable.RsCustomView_rsBorderColor, Color.WHITE)
        borderWidth = typedArray.getDimension(R.styleable.RsCustomView_rsBorderWidth, 0f)
        buttonRadius = typedArray.getDimension(R.styleable.RsCustomView_rsButtonRadius, 0f)
        typedArray.recycle()
    }

    /**
     * Declared after init, and Kotlin runs initialisers in declaration order, so the stroke width
     * here already holds the attribute value.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
    }

    private val path: Path = Path()
    /**
     * Width and height are still 0 during construction, so these sides are provisional; onDraw
     * overwrites all four.
     */
    private val rect: RectF = RectF(0f + borderWidth / 2, 0f + borderWidth / 2, 0f + width - borderWidth / 2, 0f + height - borderWidth / 2)

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // view: 100 px wide with a 4 px border gives left 2 and right 98.
        rect.left = 0f + borderWidth / 2
        rect.top = 0f + borderWidth / 2
        rect.right = measuredWidth - borderWidth / 2
        rect.bottom = measuredHeight - borderWidth / 2

        path.reset()
        path.addRoundRect(rect, buttonRadius, buttonRadius, Path.Direction.CW)

        // 填充颜色
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        // The fill is drawn first so the border stroke lands on top of it.
        canvas.drawPath(path, paint)

        // 绘制描边
        paint.color = borderColor
        paint.style = Paint.Style.STROKE
        // A stroke width of 0 would otherwise draw a one-pixel hairline.
        if (borderWidth > 0) canvas.drawPath(path, paint)

        // 绘制Text
        super.onDraw(canvas)
    }
}
