/*
 * Turns touches into camera changes: pinch zoom goes to a ScaleGestureDetector made on first
 * touch, while the averaged finger position pans in mode 2 or, in other modes, rotates with one
 * finger and pans with two.
 */
package com.lansaren.android.render.glutils

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.lansaren.android.render.utils.RotateGestureDetector

import com.lansaren.android.utils.ScreenUtils

/**
 * @Description: 处理缩放
 */
@Deprecated("")
class GestureManager() : ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    private var scaleDetector: ScaleGestureDetector? = null

    private var rotateDetector: RotateGestureDetector? = null

    private var lastPointerCount = 0
    private var lastFocusX = 0f
    private var lastFocusY = 0f
    /**
     * Most fingers seen in the current gesture; once above 1, a return to one finger does not
     * rotate until the gesture ends.
     */
    private var maxPointerCount = 0
    private val tag = "GestureManager"
    private val screenHalfHeight by lazy { ScreenUtils.getScreenHeight() / 2 }

    var cameraValue = CameraValue()
    var mode = 2

    fun resetPointers() {
        lastPointerCount = 0
        maxPointerCount = 0
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor = detector.scaleFactor
        val focusX = detector.focusX
        val focusY = detector.focusY
        // Zoom is multiplicative: a factor of 1.1 on scale 0.15 gives 0.165.
        cameraValue.scale *= scaleFactor
        return true
    }

    override fun onScaleEnd(p0: ScaleGestureDetector?) {
        // Springs back to scale 1 if the pinch left it above.
        cameraValue.animateScale()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (scaleDetector == null) {
            scaleDetector = ScaleGestureDetector(v.context, this)
        }
        scaleDetector?.onTouchEvent(event)
        rotateDetector?.onTouchEvent(event)
        var f1 = 0f
        var f2 = 0f
        val numPointers = event.pointerCount
        for (i in 0 until numPointers) {
            f1 += event.getX(i)
            f2 += event.getY(i)
        }
        f1 /= numPointers
        f2 /= numPointers
        // A change in finger count moves the centroid, so the reference is reset to avoid a jump
        // in the delta.
        if (lastPointerCount != numPointers) {
            lastFocusX = f1
            lastFocusY = f2
        }
        lastPointerCount = numPointers
        maxPointerCount = maxPointerCount.coerceAtLeast(numPointers)
        when (event.action) {
            MotionEvent.ACTION_UP -> resetPointers()
            MotionEvent.ACTION_MOVE -> {
                val distanceX = f1 - lastFocusX
                val distanceY = f2 - lastFocusY
                if (mode == 2) {
                    cameraValue.drag(distanceX, distanceY)
                } else {
                    if (maxPointerCount <= 1) {
                        // single pointer drag turns the camera
                        val fixY = if (screenHalfHeight > f2) {
                            1
                        } else {
                            -1
                        }
                        cameraValue.yaw -= cameraValue.yawSensitivity * distanceX * fixY
                        cameraValue.pitch += cameraValue.pitchSensitivity * distanceY
                    } else if (lastPointerCount == 2) {
                        cameraValue.drag(distanceX, distanceY)
                    }
                }
                lastFocusX = f1
                lastFocusY = f2
            }
            MotionEvent.ACTION_CANCEL -> resetPointers()
        }
        // Every event is consumed.
        return true
    }

    override fun onScaleBegin(p0: ScaleGestureDetector?): Boolean {
        return true
    }

}
