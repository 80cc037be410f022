/*
 * A single matrix, drawMatrix, carries all zoom and pan: fitCenterCrop resets it to a centre crop
 * whenever a bitmap arrives or the size changes, pinch and one-finger drag post changes onto it,
 * and every change ends in applyMatrix, which clamps it and writes the crop rect. imagePath must
 * be set before the bitmap, since the rect is stored under whatever path is current then. maxScale
 * is reset to four times the fitted scale on each fit.
 */
package com.lansaren.dimensionplus.imagepicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Crop preview of the image picker: the picked image fills the view (centre crop) and can be
 * zoomed and moved, never leaving a gap. For each image path it keeps the part of the image that
 * the view shows, as fractions of the image (left and top from 0 to 1; width() and height() are
 * the shown share), which ImagePickerActivity.nextStep cuts out of the full-size bitmap.
 */
class ClipZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var imagePath: String = ""

    val cropRectMap = HashMap<String, RectF>()

    private val drawMatrix = Matrix()
    private var lastX = 0f
    private var lastY = 0f
    private var maxScale = 4f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val current = currentScale()
            var factor = detector.scaleFactor
            // Example: at scale 3 with maxScale 4, a factor of 1.5 would reach 4.5, so the factor
            // becomes 4/3 and the scale lands on 4; zooming out has no floor here, as applyMatrix
            // scales back up.
            if (current * factor > maxScale) factor = maxScale / current
            drawMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Before layout the view is 0x0 and fitting would bail out, so it waits for a posted run
        // after layout.
        if (width > 0 && height > 0) fitCenterCrop() else post { fitCenterCrop() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitCenterCrop()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_POINTER_DOWN -> {
                // When the first pointer lifts, index 1 becomes the anchor; otherwise index 0, so
                // the next drag delta starts from a finger still down.
                val keep = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.actionIndex == 0) 1 else 0
                lastX = event.getX(keep)
                lastY = event.getY(keep)
            }
            // Panning only with one finger and no pinch in progress keeps a pinch from also
            // dragging the image.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                drawMatrix.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                applyMatrix()
            }
        }
        return true
    }

    private fun fitCenterCrop() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        // Example: a 400x300 view and a 2000x1000 image give max(0.2, 0.3) = 0.3, so the image is
        // 600x300 and shifted left by 100 to centre it.
        val scale = maxOf(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        maxScale = scale * 4
        drawMatrix.reset()
        drawMatrix.postScale(scale, scale)
        drawMatrix.postTranslate((width - d.intrinsicWidth * scale) / 2, (height - d.intrinsicHeight * scale) / 2)
        applyMatrix()
    }

    private fun currentScale(): Float {
        val values = FloatArray(9)
        drawMatrix.getValues(values)
        // Only equal-factor postScale calls touch the scale, so the X entry alone is the zoom.
        return values[Matrix.MSCALE_X]
    }

    /**
     * Keeps the image covering the whole view, then records the shown part for [imagePath].
     */
    private fun applyMatrix() {
        val d = drawable ?: return
        val shown = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(shown)
        if (shown.width() < width || shown.height() < height) {
            // Scales about the view centre by the larger shortfall so both sides cover the view
            // again; the rect is mapped anew because the old one no longer matches.
            val up = maxOf(width / shown.width(), height / shown.height())
            drawMatrix.postScale(up, up, width / 2f, height / 2f)
            shown.set(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
            drawMatrix.mapRect(shown)
        }
        var dx = 0f
        var dy = 0f
        // The image is now at least view size, so on each axis at most one edge can show a gap and
        // be pulled back.
        if (shown.left > 0) dx = -shown.left else if (shown.right < width) dx = width - shown.right
        if (shown.top > 0) dy = -shown.top else if (shown.bottom < height) dy = height - shown.bottom
        drawMatrix.postTranslate(dx, dy)
        shown.offset(dx, dy)
        imageMatrix = drawMatrix
        // Example: an image spanning -100 to 500 (width 600) in a 400-wide view gives left 100/600
        // ≈ 0.167 and right 500/600 ≈ 0.833.
        cropRectMap[imagePath] = RectF(
            -shown.left / shown.width(),
            -shown.top / shown.height(),
            (width - shown.left) / shown.width(),
            (height - shown.top) / shown.height()
        )
    }
}
