/*
 * Clears the camera's animating flag when an animation ends or is cancelled; cameraValue must be
 * assigned before either callback, or the lateinit access throws.
 */
package com.lansaren.android.render.glutils

import android.animation.Animator

class CameraValueAnimatorListener : Animator.AnimatorListener {
    lateinit var cameraValue: CameraValue
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        CameraValue.setAnimating(cameraValue, false)
    }

    override fun onAnimationCancel(animation: Animator) {
        CameraValue.setAnimating(cameraValue, false)
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
