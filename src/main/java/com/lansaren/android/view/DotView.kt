/*
 * Draws one filled circle centred in the padded area, with a radius of half the smaller padded
 * side; its colour lives in the paint and is exposed through dotColor.
 */
package com.lansaren.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A filled round dot as large as the view allows; FloorRecyclerViewAdapter shows it beside the
 * floors that are checked.
 */
class DotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Used until dotColor is set.
        color = Color.parseColor("#FF3366FF")
        style = Paint.Style.FILL
    }

    /**
     * Reads and writes the paint's colour directly; the setter redraws at once.
     */
    var dotColor: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: a 40x30 view with padding 5 leaves 30x20, so the radius is 10.
        val radius = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        // Padding that uses up the whole width or height leaves nothing to draw.
        if (radius <= 0f) return
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        canvas.drawCircle(cx, cy, radius, paint)
    }
}
