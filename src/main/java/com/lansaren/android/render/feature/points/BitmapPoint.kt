package com.lansaren.android.render.feature.points

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

open class BitmapPoint(
    radius: Float,
    var bitmap: Bitmap? = null,
    x: Float,
    y: Float
) : CirclePoint(radius, x, y) {

    var rotation = 0f
    val paint2: Paint = Paint()
    var bitmapEnabled = true
    var matrix = Matrix()

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        bitmap?.let {
            matrix.reset()
            // Translate first so the bitmap centre sits on (x, y), then rotate around that point;
            // reversing the order would swing the image off centre.
            matrix.postTranslate(
                x - it.width / 2,
                y - it.height / 2
            )
            matrix.postRotate(rotation, x, y)
            canvas.drawBitmap(it, matrix, paint)
        }
    }

}
