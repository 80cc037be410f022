/*
 * In mode 3 only, subtracts each rotation delta from the managed camera's yaw; gestureManager must
 * be set before rotation events arrive.
 */
package com.lansaren.android.render.glutils

import com.lansaren.android.render.utils.RotateGestureDetector

class GestureManagerRotateListener : RotateGestureDetector.SimpleOnRotateGestureListener() {
    lateinit var gestureManager: GestureManager
    override fun onRotate(detector: RotateGestureDetector): Boolean {
        if (gestureManager.mode == 3) {
            val rotateDegree = detector.getRotationDelta()
            gestureManager.cameraValue.yaw -= rotateDegree
        }
        return super.onRotate(detector)
    }
}
