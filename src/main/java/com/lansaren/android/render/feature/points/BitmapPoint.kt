/*
 * Circle point that can also paint a bitmap centred on itself and rotated about that centre.
 */
package com.lansaren.android.render.feature.points

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

open class BitmapPoint(
    radius: Float,
    var bitmap: Bitmap? = null,
    x: Float = 0f,
    y: Float = 0f
) : CirclePoint(radius, x, y) {

    /**
     * A point at the origin whose radius is half the bitmap's width.
     */
    constructor(bitmap: Bitmap) : this(bitmap.width / 2f, bitmap)

    var rotation = 0f
    val paint2: Paint = Paint()
    var bitmapEnabled = true
    var matrix = Matrix()

    /**
     * The circle is drawn first so the bitmap covers it; the half size uses integer division, so a
     * 101-pixel-wide bitmap at x = 200 starts at 150.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (bitmapEnabled) bitmap?.let {
            matrix.reset()
            matrix.postTranslate(
                x - it.width / 2,
                y - it.height / 2
            )
            matrix.postRotate(rotation, x, y)
            canvas.drawBitmap(it, matrix, paint2)
        }
    }

}
