/*
 * Point drawn as a circle of fixed radius, with bounds much larger than the circle.
 */
package com.lansaren.android.render.feature.points

import android.graphics.Canvas
import android.graphics.RectF

import com.lansaren.android.render.feature.Point

open class CirclePoint(
    private val radius: Float,
    x: Float,
    y: Float
) : Point(x, y) {

    var visible2 = true

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (visible2)
            canvas.drawCircle(x, y, radius, paint)
    }

    /**
     * Box spans three radii each way, so radius 10 at (100, 100) gives 70 to 130 on both axes.
     */
    override fun computeBounds(rectF: RectF) {
        rectF.left = x - radius * 3
        rectF.top = y - radius * 3
        rectF.right = rectF.left + radius * 6
        rectF.bottom = rectF.top + radius * 6
    }

}
