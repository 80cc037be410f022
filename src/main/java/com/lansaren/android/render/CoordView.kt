/*
 * Overlays two coordinate drawers on one canvas. Each frame draws yCoordDrawer and then
 * yCoordDrawerFor1D, so the second one paints on top. Callers set up the public drawers and call
 * invalidateView to redraw.
 */
package com.lansaren.android.render

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.render.feature.CoordDrawer
import kotlin.jvm.JvmOverloads

/**
 * 画坐标系的view
 */
class CoordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val yCoordDrawer = CoordDrawer(false, 20f)
    val yCoordDrawerFor1D = CoordDrawer(false, 20f)

    fun invalidateView() {
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            yCoordDrawer.drawCoords(it)
            yCoordDrawerFor1D.drawCoords(it)
        }
    }
}
