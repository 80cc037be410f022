/*
 * Shows a drawable through a matrix built from two parts. baseMatrix fits the image into the view,
 * and zoomMatrix holds pinches, drags and double taps in view pixels. applyMatrix joins them after
 * each change. scale mirrors the zoom factor held in zoomMatrix, so limits can be checked without
 * reading the matrix. A new drawable or a new view size refits the image and clears the zoom.
 */
package com.lansaren.android.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view with pinch zoom (1x to 4x), drag while zoomed and double tap to zoom in or reset. The
 * image starts fitted to the view; in full-screen mode the view's background is black.
 */
open class RsZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()
    private var scale = 1f
    private var maxScale = MAX_SCALE

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the total factor first and then scales only by what is left: at scale 3, a
            // pinch of 1.5 gives a target of 4, so zoomMatrix grows by 4/3 around the fingers'
            // focus.
            val target = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, maxScale)
            val factor = target / scale
            scale = target
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scale <= MIN_SCALE) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (scale > MIN_SCALE) {
                resetZoom()
            } else {
                scale = DOUBLE_TAP_SCALE
                zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.x, e.y)
                applyMatrix()
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setFullScreen(fullScreen: Boolean) {
        setBackgroundColor(if (fullScreen) 0xFF000000.toInt() else 0)
    }

    /**
     * Caps pinch zoom at this multiple of the fitted size (4 unless set).
     */
    fun setMaxScaleMultiple(multiple: Float) {
        // Takes effect on the next pinch, which clamps any higher current scale down to this cap.
        // A double tap still goes to 2.
        maxScale = multiple
    }

    fun resetZoom() {
        scale = MIN_SCALE
        zoomMatrix.reset()
        applyMatrix()
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        scaleType = ScaleType.MATRIX
        fitImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitImage()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event. Returning true keeps the whole gesture, taps included,
        // coming to this view.
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun fitImage() {
        val d = drawable ?: return
        // Without a drawable of known size, or before layout, nothing is fitted and the old
        // matrices stay.
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        // CENTER keeps the aspect ratio: a 2000×1000 image in a 1000×1000 view is scaled by 0.5
        // and shifted down 250 px.
        baseMatrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        resetZoom()
    }

    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        // Zoom is applied after the fit, in view pixels, which is the space the detectors' focus
        // and tap points use.
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    companion object {
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 4f
        private const val DOUBLE_TAP_SCALE = 2f
    }
}
