/*
 * Shows a dismissible tip banner with an icon, title and description, filled from XML attributes
 * or chainable setters. Each visibility change goes through the overridden setVisibility, which
 * posts animateVisibility to fade and scale the view over 300 ms; showing also schedules a hide
 * after 5 s. The close icon hides it the same way and then calls the dismiss listener, while
 * setVisibilityWithOutAnim skips both animation and timer.
 */
package com.lansaren.android.capture.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.capture.base.R
import com.lansaren.android.utils.SafeClickListener

class TipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.cbase_layout_view_tip, this)
        // Unset attributes give null, so that text or icon starts empty; the typed array is
        // recycled once all three are read.
        context.obtainStyledAttributes(attrs, R.styleable.TipView).apply {
            findViewById<TextView>(R.id.tv_title).text =
                getString(R.styleable.TipView_tipTitle)
            findViewById<TextView>(R.id.tv_desc).text =
                getString(R.styleable.TipView_tipDesc)
            findViewById<ImageView>(R.id.iv_icon).setImageDrawable(
                getDrawable(R.styleable.TipView_tipIcon)
            )
            recycle()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this::onCloseClicked)
    }

    /**
     * Assigning visibility runs the overridden setVisibility, so closing fades out; the listener
     * is called at once, before the 300 ms fade ends.
     */
    private fun onCloseClicked(v: View?) {
        visibility = View.GONE
        onDismissListener?.invoke()
    }

    /**
     * Showing makes the view visible first so the 0→1 alpha and 0.8→1 scale can be seen; hiding
     * keeps it visible while alpha goes 1→0 and scale 1→0.8, and sets the final state only 300 ms
     * later.
     */
    private fun animateVisibility(visibility: Int, warningView: TipView) {
        if (visibility == VISIBLE) {
            // 淡入动画
            super.setVisibility(visibility)

            // 透明度动画（0 -> 1）
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300
                addUpdateListener {
                    updateFadeInAlpha(warningView,it)
                }
            }.start()

            // 缩放动画（0.8 -> 1.0）
            ValueAnimator.ofFloat(0.8f, 1.0f).apply {
                duration = 300
                addUpdateListener { updateFadeInScale(warningView,it) }
            }.start()
        } else {
            // 淡出动画
            ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 300
                addUpdateListener { updateFadeOutAlpha(warningView,it) }
            }.start()

            // 缩放动画（1.0 -> 0.8）
            ValueAnimator.ofFloat(1.0f, 0.8f).apply {
                duration = 300
                addUpdateListener { updateFadeOutScale(warningView,it) }
            }.start()

            // 动画完成后设置最终可见性
            warningView.postDelayed({ super.setVisibility(visibility) }, 300)
        }
    }

    // 辅助方法：淡入透明度
    private fun updateFadeInAlpha(warningView: TipView, animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        warningView.alpha = value
    }

    // 辅助方法：淡入缩放
    private fun updateFadeInScale(warningView: TipView, animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        warningView.scaleX = value
        warningView.scaleY = value
    }

    // 辅助方法：淡出透明度
    private fun updateFadeOutAlpha(warningView: TipView, animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        warningView.alpha = value
    }

    // 辅助方法：淡出缩放
    private fun updateFadeOutScale(warningView: TipView, animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        warningView.scaleX = value
        warningView.scaleY = value
    }

    private var onDismissListener: (() -> Unit)? = null

    /**
     * The click handler is replaced on each call; with a null onEvent a tap on the description
     * does nothing.
     */
    fun setDescription(desc: String, onEvent: (() -> Unit)?) {
        findViewById<TextView>(R.id.tv_desc).apply {
            text = desc
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    (v as TextView).apply {
                        onEvent?.invoke()
                    }
                }
            })
        }
    }

    /**
     * Returns this so calls can be chained, as setOnDismissListener and setTitle also do.
     */
    fun setIconResource(resId: Int) = this.apply {
        findViewById<ImageView>(R.id.iv_icon).setImageResource(resId)
    }

    fun setOnDismissListener(onClick: () -> Unit) = this.apply {
        onDismissListener = onClick
    }

    fun setTitle(title: String) = this.apply {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    private val autoHide = Runnable { this.visibility = GONE }

    /**
     * The animation is posted, so it runs on a later pass of the main loop rather than inside this
     * call.
     */
    override fun setVisibility(visibility: Int) {
        post {
            animateVisibility(visibility, this)
        }

        // 显示后 5 秒自动隐藏
        if (visibility == VISIBLE) {
            // The auto-hide fades out like a close but never calls the dismiss listener. Each show
            // restarts the 5 s, so an earlier show's auto-hide cannot hide this one.
            removeCallbacks(autoHide)
            postDelayed(autoHide, 5000)
        }
    }

    // 辅助方法：不带动画设置可见性
    fun setVisibilityWithOutAnim(visibility: Int) {
        // Calls the base setter directly, so no animation runs and no auto-hide is scheduled;
        // alpha and scale stay as the last animation left them.
        super.setVisibility(visibility)
    }
}
