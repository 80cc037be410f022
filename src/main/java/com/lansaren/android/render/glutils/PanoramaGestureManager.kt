/*
 * Feeds touch events to a scroll detector and a pinch detector that rotate and zoom a
 * PanoramaCameraValue. init must be called before onTouch, since onTouch dereferences both
 * detectors with !!.
 */
package com.lansaren.android.render.glutils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

class PanoramaGestureManager : View.OnTouchListener {
    private var scaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null
    var mode = 0
    private val TAG = "GestureManager"


    var cameraValue: PanoramaCameraValue = PanoramaCameraValue()
        private set

    fun init(context: Context) {

        gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    if (e2.pointerCount == 1) {
                        // The drag distance is divided by mode and multiplied by fov, so a
                        // narrower view turns more slowly: with mode 400, fov 80 and distanceX 10,
                        // yaw changes by 2 degrees.
                        val sensitivityX = distanceX / mode * cameraValue.fov * 1f
                        val sensitivityY = distanceY / mode * cameraValue.fov * 1f
                        cameraValue.rotate(sensitivityX, sensitivityY)
                    }
                    return true
                }

            })

        scaleDetector =
            ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val scale = detector.scaleFactor
                    // Dividing fov by the scale factor narrows the view as fingers spread: a
                    // factor of 1.25 turns 80 into 64, and the fov setter clamps the result.
                    cameraValue.fov /= (1f + (scale - 1f)   * 1f)
                    return true
                }
            })
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleDetector!!.onTouchEvent(event) //检测是否有缩放
        gestureDetector!!.onTouchEvent(event)
        return true
    }


}
