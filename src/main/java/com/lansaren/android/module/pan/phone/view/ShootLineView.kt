/*
 * Draws one bar with rounded ends, rotated about a pivot, using only the numbers last passed to
 * setGeometry. setGeometry stores them and invalidates the view. onDraw then rebuilds the bar's
 * rectangle from centerX, top and bottom and draws it on a canvas rotated by rotation degrees
 * around (pivotX, pivotY).
 */
package com.lansaren.android.module.pan.phone.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.dpToPxInt

class ShootLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var centerX: Float = 0F
    private var originY: Float = 0F
    private var bottom: Float = 0F
    private var top: Float = 0F
    private var rotation: Float = 0F
    private var pivotX: Float = 0F
    private var pivotY: Float = 0F
    var childViews: MutableMap<Int, View> = mutableMapOf()

    /**
     * Three dp in whole pixels serves as the bar's width, and half of it serves as the corner
     * radius, so the ends come out as full semicircles.
     */
    private val strokeWidth = dpToPxInt(3).toFloat()

    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#B2FFFFFF")
        strokeWidth = this@ShootLineView.strokeWidth
    }

    private val rect = RectF()

    /**
     * Nothing appears until this is called, because every coordinate starts at zero and gives an
     * empty rectangle.
     */
    fun setGeometry(
        pivotX: Float,
        pivotY: Float,
        centerX: Float,
        bottom: Float,
        originY: Float,
        top: Float,
        rotation: Float
    ) {
        this.centerX = centerX
        this.bottom = bottom
        this.originY = originY
        this.top = top
        this.rotation = rotation
        this.pivotX = pivotX
        this.pivotY = pivotY


        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (visibility == VISIBLE) {
            // Draw the ShootLine
            rect.left = centerX - strokeWidth / 2
            rect.right = centerX + strokeWidth / 2
            rect.top = top
            rect.bottom = bottom

            // Saving and restoring around the rotate keeps the rotation from carrying over to
            // anything drawn later on this canvas.
            canvas.save()

            canvas.rotate(rotation, pivotX, pivotY)
            canvas.drawRoundRect(rect, strokeWidth / 2, strokeWidth / 2, paint)

            canvas.restore()
        }
    }

    override fun setVisibility(visibility: Int) {
        invalidate()
        super.setVisibility(visibility)
    }
}
