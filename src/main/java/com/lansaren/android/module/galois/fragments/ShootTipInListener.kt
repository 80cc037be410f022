/*
 * Animator listener that runs the optional onEnd callback when the tip's entry animation ends.
 */
package com.lansaren.android.module.galois.fragments

import android.animation.Animator

class ShootTipInListener(private val onEnd: (() -> Unit)?) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        // A null onEnd makes the end event a no-op.
        onEnd?.invoke()
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {

    }
}
