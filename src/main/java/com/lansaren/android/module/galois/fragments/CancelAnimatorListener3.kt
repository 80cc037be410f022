/*
 * Animator listener that runs its action only on cancel. Start, repeat and end do nothing, so a
 * normal finish never triggers the action.
 */
package com.lansaren.android.module.galois.fragments

import android.animation.Animator

class CancelAnimatorListener3(private val action: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {
        action.invoke()
    }
    override fun onAnimationStart(animator: Animator) {}
}
