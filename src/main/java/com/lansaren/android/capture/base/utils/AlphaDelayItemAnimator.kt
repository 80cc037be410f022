/*
 * Fades newly added RecyclerView items from transparent to opaque after a configurable delay,
 * building on DefaultItemAnimator's bookkeeping.
 */
package com.lansaren.android.capture.base.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import androidx.recyclerview.widget.RecyclerView

import com.lansaren.android.utils.DefaultItemAnimator

class AlphaDelayItemAnimator : DefaultItemAnimator() {

    /**
     * item 增加时，淡入的延迟时间。
     */
    var startDelay: Long = 0

    var animDuration: Long = 0

    /**
     * Sets the item to alpha 0 before it is queued. Returning true tells RecyclerView to run
     * pending animations later.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        vReset(holder)
        holder.itemView.alpha = 0f
        galoisDigVModel.add(holder)
        return true
    }

    /**
     * Waits startDelay ms on the item view's handler, then fades to alpha 1 over animDuration. At
     * its default of 0, animDuration shows the item at once.
     */
    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        val viewAnimator = view.animate()
        vmGroup.add(holder)
        holder.itemView.postDelayed(
            {
                viewAnimator.alpha(1f)
                    .setDuration(animDuration)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            dispatchAddStarting(holder)
                        }

                        // A cancelled fade still leaves the view fully visible instead of stuck
                        // partly transparent.
                        override fun onAnimationCancel(animation: Animator) {
                            view.alpha = 1f
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            // The view's ViewPropertyAnimator is reused, so the listener is
                            // cleared to keep it from firing for later animations of the same
                            // view.
                            viewAnimator.setListener(null)
                            dispatchAddFinished(holder)
                            vmGroup.remove(holder)
                            dispatchFinishedWhenDone()
                        }
                    })
                    .start()
            },
            startDelay
        )
    }
}
