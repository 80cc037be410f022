/*
 * Runs the callback assigned to endCallback when an Animation finishes. Start and repeat events do
 * nothing.
 */
package com.lansaren.android.capture.base.fragments

import android.view.animation.Animation

class AnimationExitListener : Animation.AnimationListener {
    /**
     * This must be assigned before the animation ends, because reading an unset lateinit property
     * throws.
     */
    lateinit var endCallback: () -> Unit

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        endCallback()
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
