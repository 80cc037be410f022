/*
 * Holds camera yaw, pitch, pan offsets and zoom, notifying a MatrixUpdate listener on each change
 * through the setters. Drag turns pixel distances into offsets scaled by zoom and, outside mode 2,
 * rotated by yaw.
 */
package com.lansaren.android.render.glutils

import android.animation.ValueAnimator

class CameraValue {

    val pitchSensitivity = 0.2f
    val yawSensitivity = 0.2f
    private val maxScale = 1f

    var tag = "CameraValue"

    // wrapped by one turn once it reaches 450 or -270
    var yaw = 90f
        set(value) {
            // Example: 460 becomes 100 and -280 becomes 80; only one turn is removed per
            // assignment.
            field = when {
                value >= 450f -> value - 360
                value <= -270f -> value + 360
                else -> value
            }
            this.matrixUpdate?.onUpdate()
        }

    // clamped to [-90, -0.01]
    var pitch = -0.01f
        set(value) {
            field = when {
                value >= -0.01f -> -0.01f
                value <= -90f -> -90f
                else -> value
            }
            this.matrixUpdate?.onUpdate()
        }
    var offsetX = 0f
        set(value) {
            field = value
            this.matrixUpdate?.onUpdate()
        }
    var offsetY = 0f
    set(value) {
        field = value
        this.matrixUpdate?.onUpdate()
    }
    var animating = false
    var matrixUpdate: MatrixUpdate? = null
    var scale = 0.15f
        set(value) {
            field = value
            // Zoom is reported before the general update.
            this.matrixUpdate?.onZoom(field)
            matrixUpdate?.onUpdate()
        }

    // 2: plain drag; any other mode turns the drag by the yaw
    var mode = 2

    /**
     * Only springs back when zoomed in to 1 or more, e.g. 1.4 animates down to 1 through the scale
     * setter; smaller scales are left alone.
     */
    fun animateScale() {
        if (scale >= this.maxScale) {
            ValueAnimator.ofFloat(scale, maxScale)?.apply {
                addUpdateListener { updateScale(this@CameraValue, it) }
            }?.start()
        }
    }

    fun drag(distanceX: Float, distanceY: Float) {
        if (mode == 2) {
            // Example: 108 px at scale 0.1 moves offsetX by 1.
            offsetX -= distanceX / scale / HEIGHT
            offsetY += distanceY / scale / HEIGHT
        } else {
            // Rotated by yaw - 90, so at the default yaw of 90 cos is 1 and sin 0, giving the same
            // result as mode 2.
            val cos = Math.cos(Math.toRadians(yaw.toDouble() - 90)).toFloat()
            val sin = Math.sin(Math.toRadians(yaw.toDouble() - 90)).toFloat()
            offsetX += (distanceY * sin - distanceX * cos) / scale / HEIGHT
            offsetY += (distanceY * cos + distanceX * sin) / scale / HEIGHT
        }
    }

    val position = FloatArray(3)
    val viewMatrix = FloatArray(16)
    val projectionMatrix = FloatArray(16)
    var aspectRatio = 1f

    companion object {

        fun setAnimating(cameraValue: CameraValue, animating: Boolean) {
            cameraValue.animating = animating
        }

        private fun updateScale(cameraValue: CameraValue, animation: ValueAnimator) {
            cameraValue.scale = animation.animatedValue as Float
        }

    }
}
