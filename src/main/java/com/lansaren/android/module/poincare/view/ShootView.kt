/*
 * A ConstraintLayout composite that inflates the shoot layout and switches between idle, init,
 * cancel-loading, resuming and shooting displays. Each show*View call sets the visibility of the
 * info card, tip card, cancel-tip card and two tip texts, then asks the ShootButton to post its
 * matching state. Card transitions go through playInAnimation and playOutAnimation, which share a
 * per-view map of running animator sets so that a new animation on a view first cancels the old
 * one. The button's long-press callbacks swap the info card for the cancel tip and back, while the
 * update and set methods refresh the text shown during shooting.
 */
package com.lansaren.android.module.poincare.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.lansaren.android.base.RsBase
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.poincare.R
import com.lansaren.android.setViewGone
import com.lansaren.android.setViewInvisible
import com.lansaren.android.showView
import com.lansaren.android.ui.dialog.ShootButton

/**
 *      定制拍摄控件作为拍摄入口，当进入拍摄后，会显示并不断刷新基本数据
 */
class ShootView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    init {
        // Inflation must run first, because every findViewById in this class looks up children
        // that the layout attaches to this view.
        LayoutInflater.from(context)
            .inflate(R.layout.poincare_layout_view_shoot, this)
        findViewById<ShootButton>(R.id.iv_shoot).apply {
            isClickable = true
            // The long-press cancel hint swaps in for the shooting info (the page's views, not the
            // button's). onCancelTouchToCancel below undoes exactly these steps.
            onTouchToCancel = {
                this@ShootView.findViewById<TextView>(R.id.tv_cancel_tip).text =
                    context.getString(R.string.rs_text_galois_shoot_tip_long_loosen_to_continue)
                playOutAnimation(this@ShootView.findViewById<CardView>(R.id.layout_shoot_info))
                playInAnimation(this@ShootView.findViewById<CardView>(R.id.layout_cancel_tip))
                this@ShootView.findViewById<TextView>(R.id.tv_tip_stop).setViewGone()
                this@ShootView.findViewById<TextView>(R.id.tv_tip_bottom).setViewInvisible()
            }
            // The cancel-tip text set above is left as it is here; only the cards and the two tip
            // texts are restored.
            onCancelTouchToCancel = {
                playInAnimation(this@ShootView.findViewById<CardView>(R.id.layout_shoot_info))
                playOutAnimation(this@ShootView.findViewById<CardView>(R.id.layout_cancel_tip))
                this@ShootView.findViewById<TextView>(R.id.tv_tip_stop).showView()
                this@ShootView.findViewById<TextView>(R.id.tv_tip_bottom).setViewGone()
            }
        }
    }

    /**
     * Backing field for clickBle. It starts true to match the button, which init also makes
     * clickable.
     */
    private var clickable = true

    /**
     * Holds at most one AnimatorSet per view. An entry is removed only when the same view is
     * animated again, and that set is then cancelled.
     */
    private val runningAnimations = mutableMapOf<View, Animator>()

    /**
     * Forwards to the button and replaces any listener set before.
     */
    fun setWaitCancelToIdleListener(function: () -> Unit) {
        findViewById<ShootButton>(R.id.iv_shoot).onWaitCancelToIdle = function
    }

    fun setWaitIdleToShootingListener(function: () -> Unit) {
        findViewById<ShootButton>(R.id.iv_shoot).onWaitIdleToShooting = function
    }

    /**
     * Setting this keeps the local flag and the button's isClickable in step. Reading it returns
     * only the local flag.
     */
    var clickBle: Boolean
        get() = clickable
        set(value) {
            clickable = value
            findViewById<ShootButton>(R.id.iv_shoot).isClickable = value
        }

    /**
     * Makes the view VISIBLE, then runs three animators together for 400 ms: alpha 0.3 to 1,
     * translationY 20dp to 0, and scale 0.7 to 1. The alpha starts at 0.3 whatever the view's
     * current alpha is, so a fully transparent view jumps straight to 0.3.
     */
    fun playInAnimation(view: View, function: (() -> Unit)? = null) {
        // Cancelling first stops two sets from fighting over the same properties, for example when
        // a long press starts and is released in quick succession.
        runningAnimations.remove(view)?.cancel()
        view.visibility = View.VISIBLE
        val alpha =
            ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f).apply { duration = 400 }
        val translationY =
            ObjectAnimator.ofFloat(
                view,
                "translationY",
                dpToPxInt(20).toFloat(),
                dpToPxInt(0).toFloat()
            ).apply { duration = 400 }
        val scale = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1f)
        ).apply { duration = 400 }
        AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                // By the Animator contract, cancel also triggers onAnimationEnd, so the callback
                // runs as well when a later call on the same view cancels this set.
                override fun onAnimationEnd(animation: Animator?) {
                    function?.invoke()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
            play(alpha)
                .with(translationY)
                .with(scale)
        }.also { runningAnimations[view] = it }.start()
    }

    /**
     * Mirror of playInAnimation over 600 ms: alpha 0.8 to 0, translationY 0 to 20dp, and scale 1
     * to 0.7. The view is left VISIBLE but transparent rather than gone, so it still takes up
     * layout space.
     */
    fun playOutAnimation(view: View, function: (() -> Unit)? = null) {
        runningAnimations.remove(view)?.cancel()
        view.visibility = View.VISIBLE
        val alpha =
            ObjectAnimator.ofFloat(view, "alpha", 0.8f, 0f).apply { duration = 600 }
        val translationY =
            ObjectAnimator.ofFloat(
                view,
                "translationY",
                dpToPxInt(0).toFloat(),
                dpToPxInt(20).toFloat()
            ).apply { duration = 600 }
        val scale = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.7f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.7f)
        ).apply { duration = 600 }
        AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    function?.invoke()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
            play(alpha)
                .with(translationY)
                .with(scale)
        }.also { runningAnimations[view] = it }.start()
    }


    fun showCancelLoadingView() {
        RsLog.loggerDebug("--------显示CancelLoadingView")
        findViewById<CardView>(R.id.layout_shoot_info).apply {
            setViewGone()
            // Zero alpha is the marker that showShootingView checks before fading the info card
            // back in.
            alpha = 0f
        }
        findViewById<TextView>(R.id.tv_tip_stop).setViewGone()
        findViewById<TextView>(R.id.tv_tip_bottom).showView()
        findViewById<CardView>(R.id.layout_cancel_tip).apply {
            // playOutAnimation below sets this card VISIBLE again, so it fades out over 600 ms and
            // then stays at alpha 0.
            setViewGone()
        }
        playInAnimation(findViewById(R.id.layout_tip))
        playOutAnimation(findViewById<CardView>(R.id.layout_cancel_tip))
        findViewById<ShootButton>(R.id.iv_shoot).postShowCancelLoading()
    }

    /**
     * Hides all three cards at once with no animation, so no fade plays when going idle.
     */
    fun showIdleView() {
        RsLog.loggerDebug("--------显示空闲View")
        findViewById<CardView>(R.id.layout_shoot_info).apply {
            setViewGone()
            alpha = 0f
        }
        findViewById<CardView>(R.id.layout_tip).setViewGone()
        findViewById<CardView>(R.id.layout_cancel_tip).setViewGone()
        findViewById<TextView>(R.id.tv_tip_stop).setViewGone()
        findViewById<TextView>(R.id.tv_tip_bottom).showView()
        findViewById<ShootButton>(R.id.iv_shoot).postShowIdle()
    }

    /**
     * Only the tip card is animated in. The info card is reset to alpha 0 so that the first
     * showShootingView call animates it.
     */
    fun showInitView() {
        RsLog.loggerDebug("--------显示InitView")
        findViewById<CardView>(R.id.layout_shoot_info).apply {
            setViewGone()
            alpha = 0f
        }
        findViewById<CardView>(R.id.layout_cancel_tip).setViewGone()
        findViewById<TextView>(R.id.tv_tip_stop).setViewGone()
        findViewById<TextView>(R.id.tv_tip_bottom).showView()
        playInAnimation(findViewById(R.id.layout_tip))
        findViewById<ShootButton>(R.id.iv_shoot).postShowWaitOfShoot()
    }

    /**
     * The button is put into its shooting state, but the info card stays hidden at alpha 0 until
     * showShootingView brings it in.
     */
    fun showResumingView() {
        RsLog.loggerDebug("--------显示showResumingView")
        findViewById<CardView>(R.id.layout_tip).setViewGone()
        findViewById<CardView>(R.id.layout_shoot_info).apply {
            setViewGone()
            alpha = 0f
        }
        findViewById<TextView>(R.id.tv_tip_stop).setViewGone()
        findViewById<TextView>(R.id.tv_tip_bottom).showView()
        findViewById<ShootButton>(R.id.iv_shoot).postShowShooting()
    }

    fun showShootingView() {
        RsLog.loggerDebug("--------显示ShootingView")
        findViewById<CardView>(R.id.layout_tip).apply {
            setViewGone()
        }
        findViewById<CardView>(R.id.layout_shoot_info).apply {
            // The alpha is 0 only after a show*View reset or a finished fade-out. Once
            // playInAnimation starts, alpha is at least 0.3, so repeated shooting updates do not
            // restart the animation.
            if (alpha == 0f) {
                playInAnimation(this)
            }
        }
        findViewById<TextView>(R.id.tv_tip_stop).showView()
        // Invisible rather than gone, so the bottom tip keeps its space in the layout while
        // shooting.
        findViewById<TextView>(R.id.tv_tip_bottom).setViewInvisible()
        findViewById<ShootButton>(R.id.iv_shoot).postShowShooting()
    }

    /**
     * When true, the speed text and icon are tinted orange. When false, the text goes back to the
     * normal color and the icon's filter is cleared with a transparent color.
     */
    fun setSpeedHighlight(canShoot: Boolean) {
        if (canShoot) {
            findViewById<TextView>(R.id.tv_speed).setTextColor(
                RsBase.instance.application.getColor(R.color.sys_color_feed_warning_orange_6_highest_dark)
            )
            findViewById<ImageView>(R.id.iv_speed).setColorFilter(RsBase.instance.application.getColor(R.color.sys_color_feed_warning_orange_6_highest_dark))
        } else {
            findViewById<TextView>(R.id.tv_speed).setTextColor(
                RsBase.instance.application.getColor(R.color.sys_color_font_white_vs_black_high_dark)
            )
            findViewById<ImageView>(R.id.iv_speed).setColorFilter(Color.TRANSPARENT)
        }
    }

    fun setBottomTipText(bottomTipText: String) {
        findViewById<TextView>(R.id.tv_tip_bottom).text =
            bottomTipText
    }

    fun updateShootInfo(
        time: String,
        distance: String,
        speed: String,
        rtk: String
    ) {
        findViewById<TextView>(R.id.tv_time).text = time
        findViewById<TextView>(R.id.tv_distance).text = distance
        findViewById<TextView>(R.id.tv_speed).text = speed
        // An empty rtk hides the whole group. The text is still assigned below, so it is already
        // current when the group is shown again.
        if (rtk.isEmpty()) {
            findViewById<Group>(R.id.group_rtk).setViewGone()
        } else {
            findViewById<Group>(R.id.group_rtk).showView()
        }
        findViewById<TextView>(R.id.tv_rtk).text = rtk
    }

    fun setShootTip(tipText: String) {
        findViewById<TextView>(R.id.tv_shoot_tip).text =
            tipText
    }

}
