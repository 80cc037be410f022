/*
 * Hosts one AbstractBottomView at a time over the whole FrameLayout area, sliding its content up
 * from the bottom on attach and down on dismiss. show replaces the current panel only after the
 * old panel's dismiss animation finishes. dismissCurrent lets callers wait for that same end.
 * currentView records the last attached panel, and each panel keeps its own full-size wrapper,
 * which is removed when its slide-out ends.
 */
package com.lansaren.dimensionplus.mine.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

class BottomViewContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by attachView and never cleared here; its showing flag, not null, tells whether a panel
     * is still on screen.
     */
    private var currentView: AbstractBottomView? = null

    /**
     * Slides contentView from its resting place down by 100% of its own height over 300 ms. At the
     * end, the wrapper is removed and onDismissEnd runs only if a wrapper was set, while function
     * runs either way. Both depend on the animation actually ending on contentView.
     */
    fun animateDismiss(abstractBottomView: AbstractBottomView, function: (() -> Unit)?) {
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f
        )
        translateAnimation.duration = 300
        translateAnimation.interpolator = AccelerateDecelerateInterpolator()
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                abstractBottomView.wrapper?.let {
                    this@BottomViewContainer.removeView(it)
                    abstractBottomView.onDismissEnd()
                }
                function?.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        abstractBottomView.contentView?.startAnimation(translateAnimation)
    }

    fun dismissCurrent(block: (() -> Unit)?) {
        val view = currentView
        if (view == null || !view.showing) {
            block?.invoke()
            return
        }
        // A view that is still showing runs block once its dismiss completes.
        view.dismiss {
            block?.invoke()
        }
    }


    /**
     * Wraps contentView in a full-size FrameLayout and pins it to the bottom with wrap_content
     * height, so the wrapper's colour fills the area above the panel. A null contentView still
     * becomes currentView, but nothing is added.
     */
    private fun attachView(abstractBottomView: AbstractBottomView?) {
        currentView = abstractBottomView
        val view = abstractBottomView?.contentView ?: return
        val wrapperView = FrameLayout(context)
        addView(wrapperView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM
        wrapperView.addView(view, layoutParams)
        // onAttach runs before wrapper is assigned, so inside it wrapper still holds any earlier
        // value.
        abstractBottomView.onAttach()
        abstractBottomView.wrapper = wrapperView
        wrapperView.setBackgroundColor(
            currentView?.getBackgroundColor() ?: Color.parseColor("#00000000")
        )
        // Clicks that reach the wrapper close the panel with fromOuter true.
        if (currentView?.isCancelable() == true) {
            wrapperView.setOnClickListener {
                abstractBottomView.dismissAnimated(true)
            }
        }
        // Y starts at 1, one own height below its place, and ends at 0, so the panel slides up
        // into position over 300 ms while X stays at 0.
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnimation.duration = 300
        translateAnimation.interpolator = AccelerateDecelerateInterpolator()
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        abstractBottomView.contentView?.startAnimation(translateAnimation)
    }

    /**
     * When a panel is still showing, the new one is attached only from the old one's dismiss
     * completion, so the new panel waits for the old slide-out to finish.
     */
    fun show(abstractBottomView: AbstractBottomView) {
        val view = currentView
        if (view != null && view.showing) {
            view.dismiss {
                attachView(abstractBottomView)
            }
            return
        }
        attachView(abstractBottomView)
    }
}
