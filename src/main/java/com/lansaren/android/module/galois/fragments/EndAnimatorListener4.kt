/*
 * Animator listener that runs its action from onAnimationEnd only. Because an Animator also
 * reports end after a cancel, the action runs in both cases.
 */
package com.lansaren.android.module.galois.fragments

import android.animation.Animator

class EndAnimatorListener4(private val action: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        action.invoke()
    }
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationStart(animator: Animator) {}
}
