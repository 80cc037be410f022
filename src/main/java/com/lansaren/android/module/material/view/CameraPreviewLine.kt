/*
 * Draws a thirds grid of four thin white lines over its children: two horizontal lines at one and
 * two thirds of the height, and two vertical lines at the same fractions of the width. Changing
 * gridVisible does not redraw by itself, so the grid appears or disappears on the next onDraw. A
 * zero-sized view draws nothing.
 */
package com.lansaren.android.module.material.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraPreviewLine(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private val paint = Paint().apply {
        color = Color.parseColor("#FFFFFF")
        strokeWidth = 0.5f
    }

    var gridVisible = true

    init {
        // A FrameLayout skips onDraw unless this is cleared.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (width == 0 || height == 0 || !gridVisible) {
            return
        }
        // Integer division happens before the float conversion. With a height of 1000, the lines
        // fall at 333 and 333*2 = 666, not 666.67.
        canvas?.drawLine(0f, (height / 3).toFloat(), width.toFloat(), (height / 3).toFloat(), paint)
        canvas?.drawLine(
            0f,
            (height / 3 * 2).toFloat(),
            width.toFloat(),
            (height / 3 * 2).toFloat(),
            paint
        )
        canvas?.drawLine(
            (width / 3).toFloat(),
            0f,
            (width / 3).toFloat(),
            height.toFloat(),
            paint
        )
        canvas?.drawLine(
            (width / 3 * 2).toFloat(),
            0f,
            (width / 3 * 2).toFloat(),
            height.toFloat(),
            paint
        )
    }

}
