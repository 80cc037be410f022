/*
 * Fills the whole view with a linear gradient described by three comma-separated string attributes
 * that are read once when the view is created. If no colors attribute is set, onDraw falls back to
 * plain View drawing. Otherwise the first draw builds the LinearGradient from the view's size at
 * that moment, stores it in the paint's shader and keeps it for later draws. Every draw then fills
 * a rectangle covering the whole view with that paint.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.lansaren.dimensionplus.R

class GradientView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {


    /**
     * Stays null until the first onDraw that has colors, and is then reused by every later draw.
     */
    private var linearGradient: LinearGradient? = null
    private val bounds = RectF()
    private val paint = Paint()
    private var gradientPoints: String? = null
    private var gradientColors: String? = null
    private var gradientStops: String? = null

    init {
        paint.isAntiAlias = true

        // 从app定义的styleable成分中获取属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientColorTextView)
        try {
            gradientPoints = typedArray.getString(R.styleable.GradientColorTextView_gradientPoints)
            gradientColors = typedArray.getString(R.styleable.GradientColorTextView_gradientColors)
            gradientStops = typedArray.getString(R.styleable.GradientColorTextView_gradientStops)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (gradientColors == null) {
            super.onDraw(canvas)
            return
        }

        if (linearGradient == null) {
            // Without a points attribute the gradient runs top to bottom, from (0, 0) to (0,
            // height).
            var x0 = 0f                  // linearGradient的起点
            var y0 = 0f
            var x1 = 0f                  // linearGradient的终点
            var y1 = 1f * height

            if (gradientPoints != null) {
                // The values are fractions of the view size in the order x0, y0, x1, y1. For
                // example, "0,0,1,0" on a 200-wide view gives a left-to-right gradient from x=0 to
                // x=200. Fewer than four entries throws, and so does text that isn't a number.
                val points = gradientPoints!!.split(",")
                x0 = points[0].toFloat() * width
                y0 = points[1].toFloat() * height
                x1 = points[2].toFloat() * width
                y1 = points[3].toFloat() * height
            }

            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, and throws
            // IllegalArgumentException for anything it can't parse.
            val colors = gradientColors!!.split(",").map { Color.parseColor(it) }.toIntArray()
            // Null stops spread the colors evenly. When stops are given, LinearGradient requires
            // the same count as colors.
            val stops = gradientStops?.split(",")?.map { it.toFloat() }?.toFloatArray()

            linearGradient = LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP)

            // 使用LinearGradient为Shader填充颜色
            paint.shader = linearGradient
        }

        // 设置绘制区域大小[左上角坐标(left, top)和右下角坐标(right, bottom)]
        bounds.left = 0f
        bounds.top = 0f
        bounds.right = 1f * width
        bounds.bottom = 1f * height

        // 绘制矩形区域
        canvas.drawRoundRect(bounds, 0f, 0f, paint)
    }
}
