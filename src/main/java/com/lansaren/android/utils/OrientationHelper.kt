package com.lansaren.android.utils

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

/**
 * Tracks how the device is held and gives it as a Surface rotation for the camera's target
 * rotation.
 */
class OrientationHelper(context: Context) : OrientationEventListener(context) {

    private var rotation = -1

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        rotation = when (orientation) {
            in 45 until 135 -> Surface.ROTATION_270
            in 135 until 225 -> Surface.ROTATION_180
            in 225 until 315 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
    }

    /**
     * False until the first orientation reading.
     */
    fun isRotationAvailable(): Boolean = rotation >= 0

    /**
     * Surface.ROTATION_*, ROTATION_0 before the first reading.
     */
    fun currentRotation(): Int = if (rotation >= 0) rotation else Surface.ROTATION_0
}
