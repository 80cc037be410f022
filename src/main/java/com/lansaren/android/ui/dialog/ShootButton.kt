/*
 * Drives a capture button built from an inflated layout of image views and Lottie views, moving it
 * between idle, waiting, shooting and cancel states. The post* methods queue the show* methods,
 * while handleTouch reacts to press and release. Both switch states through resetAll, which hides
 * every child of layout_views, stops every animation and clears every flag before the new state
 * sets its own. Lottie steps are chained through end callbacks, and each step replaces its Lottie
 * view's listeners, so only the newest chain on that view continues. The on* callbacks tell the
 * owner about state changes.
 */
package com.lansaren.android.ui.dialog

import android.annotation.SuppressLint
import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.lansaren.android.ui.R

/**
 * Touches are read in a touch listener rather than in performClick, so lint is suppressed here.
 * isClickable also works as an enable switch, since handleTouch swallows every event while it is
 * false.
 */
@SuppressLint("ClickableViewAccessibility")
class ShootButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    // flags to indicating mode switch
    private var waitOfShootShown = false
    /**
     * resetFlags clears all of these together. Each state entry calls resetAll first and then sets
     * its own flag, which tells handleTouch which branch to take.
     */
    private var shootingShown = false
    private var shootingToCancel = false
    private var cancelActive = false
    private var finishingCancel = false
    private var cancelLoading = false
    /**
     * Set on ACTION_DOWN and cleared by any resetAll, so ACTION_UP starts shooting only if the
     * press began while idle was already shown.
     */
    private var touchPressed = false
    private var idleShrinking = false

    /**
     * onWaitIdleToShooting runs after the idle shrink ends. onWaitCancelToIdle runs after the
     * whole cancel chain ends. onTouchToCancel runs when a press interrupts shooting.
     * onCancelTouchToCancel runs when a release comes before the cancel finishes and shooting
     * resumes.
     */
    var onWaitIdleToShooting: () -> Unit = {}
    var onWaitCancelToIdle: () -> Unit = {}
    var onTouchToCancel: () -> Unit = {}
    var onCancelTouchToCancel: () -> Unit = {}

    /**
     * Starts true, so the first press and release begins shooting. resetFlags sets it false, and
     * only showIdle sets it again.
     */
    private var idleShown = true
    /**
     * Base speeds are read once from the inflated Lottie views. Presses restore them because
     * reversals multiply the speed by 1.5 and flip its sign. For example, a base of 1.0 plays
     * forward at 1.0 and reverses at -1.5.
     */
    private var cancelSpeed: Float = 0F
    private var shootingToCancelSpeed: Float = 0F

    init {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_shoot_button, this)
        isClickable = true
        // The handler returns true for every event, so this view keeps getting the up event of any
        // press it saw start.
        setOnTouchListener { view, event -> this.handleTouch(view, event) }
        cancelSpeed = findViewById<LottieAnimationView>(R.id.lottie_cancel).speed
        shootingToCancelSpeed = findViewById<LottieAnimationView>(R.id.lottie_shooting_to_cancel).speed
    }

    // region touch handling
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        // idleShrinking stays true during the 300 ms idle shrink, so every touch is swallowed and a
        // second tap cannot restart it. resetAll clears it, so a shrink cut short does not keep it.
        if (!isClickable || idleShrinking) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPressed = true
                // resetAll clears shootingShown and touchPressed, so the release of this press can
                // reach only the shootingToCancel or cancelActive branch.
                if (shootingShown) {
                    // 拍摄中：点击停止拍摄
                    resetAll()
                    shootingToCancel = true
                    onTouchToCancel()
                    // An earlier release may have left the speed at 1.5 times the base and
                    // negative, so it is restored here. playLottie then makes it positive.
                    findViewById<LottieAnimationView>(R.id.lottie_shooting_to_cancel).setSpeed(shootingToCancelSpeed)
                    // Holding the press runs shooting_to_cancel, cancel, cancel_finishing and
                    // cancel_to_waiting in turn, and each step resets first. Once cancel_finishing
                    // starts, neither cancelActive nor shootingToCancel is set, so a release no
                    // longer returns to shooting.
                    playLottie(findViewById(R.id.lottie_shooting_to_cancel)) {
                        resetAll()
                        cancelActive = true
                        findViewById<LottieAnimationView>(R.id.lottie_cancel).setSpeed(cancelSpeed)
                        playLottie(findViewById(R.id.lottie_cancel)) {
                            resetAll()
                            finishingCancel = true
                            playLottie(findViewById(R.id.lottie_cancel_finishing)) {
                                resetAll()
                                playLottie(findViewById(R.id.lottie_cancel_to_waiting)) {
                                    // To waiting to shoot
                                    resetAll()
                                    onWaitCancelToIdle()
                                }
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Needing touchPressed means that if the state changed between press and release,
                // the release does nothing.
                if (idleShown && touchPressed) {
                    // 处于闲置点击开始拍摄
                    resetAll()
                    idleShrinking = true
                    findViewById<ImageView>(R.id.iv_shoot_idle).visibility = VISIBLE
                    // idleShrinking blocks touches until this 300 ms shrink ends. The callback
                    // then hides everything and hands over to the owner.
                    findViewById<ImageView>(R.id.iv_shoot_idle).playScaleSmallAlphaOutAnimate {
                        resetAll()
                        onWaitIdleToShooting()
                    }
                } else if (cancelActive) {
                    onCancelTouchToCancel()
                    // stop cancel -> continue shoot
                    findViewById<LottieAnimationView>(R.id.lottie_cancel).pauseAnimation()
                    findViewById<LottieAnimationView>(R.id.lottie_cancel).setSpeed(cancelSpeed * 1.5f)
                    reverseLottie(findViewById(R.id.lottie_cancel)) {
                        resetAll()
                        // doing shoot
                        findViewById<LottieAnimationView>(R.id.lottie_shooting_to_cancel).setSpeed(shootingToCancelSpeed * 1.5f)
                        reverseLottie(findViewById(R.id.lottie_shooting_to_cancel)) {
                            resetAll()
                            shootingShown = true
                            // The end callback is empty because the spin repeats without end until
                            // clearAnimations clears it.
                            playRotateAnimate(2000L, findViewById(R.id.iv_shoot_shooting)) {}
                        }
                    }
                } else if (shootingToCancel) {
                    onCancelTouchToCancel()
                    findViewById<LottieAnimationView>(R.id.lottie_shooting_to_cancel).setSpeed(shootingToCancelSpeed * 1.5f)
                    reverseLottie(findViewById(R.id.lottie_shooting_to_cancel)) {
                        // Reverse, reset to shooting
                        resetAll()
                        shootingShown = true
                        playRotateAnimate(2000L, findViewById(R.id.iv_shoot_shooting)) {}
                    }
                }
            }
            else -> {}
        }
        return true
    }

    /**
     * Each post* method queues its show* method on the view's message queue, so it runs on the UI
     * thread. A show* call does nothing while its own flag is still set.
     */
    fun postShowCancelLoading() {
        post { showCancelLoading() }
    }

    /**
     * Uses the same iv_shoot_waiting spin at 1000 ms per turn as showWaitOfShoot, with only the
     * flag differing. Switching between the two restarts the spin.
     */
    private fun showCancelLoading() {
        if (!cancelLoading) {
            resetAll()
            cancelLoading = true
            playRotateAnimate(1000L, findViewById(R.id.iv_shoot_waiting)) {}
        }
    }

    fun postShowIdle() {
        post { showIdle() }
    }

    /**
     * Only makes iv_shoot_idle visible and runs no animation. idleShown lets the next press and
     * release start shooting.
     */
    private fun showIdle() {
        if (!idleShown) {
            resetAll()
            findViewById<ImageView>(R.id.iv_shoot_idle).visibility = VISIBLE
            idleShown = true
        }
    }

    fun postShowShooting() {
        post { showShooting() }
    }

    /**
     * shootingShown is set before the transition ends, so a press during waiting_to_shooting
     * already takes the cancel path. The final step skips resetFlags, so shootingShown stays set.
     */
    private fun showShooting() {
        if (!shootingShown) {
            resetAll()
            shootingShown = true
            // waiting to shooting lottie
            findViewById<LottieAnimationView>(R.id.lottie_waiting_to_shooting).visibility = VISIBLE
            // This fade repeats until the clearAnimations call at the end of the transition stops
            // it.
            playAlphaOutAnimate(findViewById<ImageView>(R.id.iv_shoot_waiting)) {}
            playLottie(findViewById(R.id.lottie_waiting_to_shooting)) {
                // Finish, reset to shooting
                hideLayoutViews()
                clearAnimations()
                playRotateAnimate(2000L, findViewById(R.id.iv_shoot_shooting)) {}
            }
        }
    }

    fun postShowWaitOfShoot() {
        post { showWaitOfShoot() }
    }

    private fun showWaitOfShoot() {
        if (!waitOfShootShown) {
            resetAll()
            waitOfShootShown = true
            playRotateAnimate(1000L, findViewById(R.id.iv_shoot_waiting)) {}
        }
    }

    // endregion

    // region animate
    private fun playAlphaOutAnimate(view: View, onEnd: () -> Unit) {
        // Fades the view from opaque to clear every 1000 ms and repeats without end. The end
        // listener hides the view and then calls onEnd.
        view.visibility = VISIBLE
        val valueAnim = AlphaAnimation(1.0f, 0.0f)
        valueAnim.repeatCount = Animation.INFINITE
        valueAnim.repeatMode = Animation.RESTART
        valueAnim.interpolator = LinearInterpolator()
        valueAnim.duration = 1000L
        valueAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                view.visibility = GONE
                onEnd()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // Clearing first stops any animation the view is already running, so the new one replaces
        // it.
        view.clearAnimation()
        view.startAnimation(valueAnim)
    }

    private fun playRotateAnimate(duration: Long, view: View, onEnd: () -> Unit) {
        view.visibility = VISIBLE
        // Pivots on the view's own centre (0.5 of its size) and makes one full turn per duration:
        // 2000 ms for shooting, 1000 ms for waiting.
        val valueAnim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        valueAnim.repeatCount = Animation.INFINITE
        valueAnim.repeatMode = Animation.RESTART
        valueAnim.interpolator = LinearInterpolator()
        valueAnim.duration = duration
        valueAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                onEnd()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        view.clearAnimation()
        view.startAnimation(valueAnim)
    }

    private fun View.playScaleSmallAlphaOutAnimate(onEnd: () -> Unit) {
        // Shrinks the view to half size about its centre and fades it to 0.3 alpha, once. onEnd is
        // attached to the alpha part, and the set's own listener does nothing.
        val alphaAnimation = AlphaAnimation(1.0f, 0.3f)
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                onEnd()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        val scaleAnimate = ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val set = AnimationSet(true)
        // Set on the AnimationSet, the 300 ms applies to both parts, so they end together.
        set.duration = 300
        set.addAnimation(alphaAnimation)
        set.addAnimation(scaleAnimate)
        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        this@playScaleSmallAlphaOutAnimate.startAnimation(set)
    }

    /**
     * Forces a positive speed so the clip plays forward from its start. Removing all listeners
     * first drops the callback of any earlier step on this view, so only the newest onEnd fires.
     */
    private fun playLottie(lottie: LottieAnimationView, onEnd: () -> Unit) {
        lottie.visibility = VISIBLE
        if (lottie.speed < 0) {
            lottie.reverseAnimationSpeed()
        }
        lottie.playAnimation()
        lottie.removeAllAnimatorListeners()
        lottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {}

            override fun onAnimationRepeat(animator: Animator?) {}

            override fun onAnimationEnd(animator: Animator?) {
                onEnd()
            }

            override fun onAnimationCancel(animator: Animator?) {}
        })
    }

    /**
     * Forces a negative speed and resumes rather than restarts, so the clip runs backward from its
     * current frame. Listeners are replaced as in playLottie.
     */
    private fun reverseLottie(lottie: LottieAnimationView, onEnd: () -> Unit) {
        lottie.visibility = VISIBLE
        if (lottie.speed > 0) {
            lottie.reverseAnimationSpeed()
        }
        lottie.removeAllAnimatorListeners()
        lottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {}

            override fun onAnimationRepeat(animator: Animator?) {}

            override fun onAnimationEnd(animator: Animator?) {
                onEnd()
            }

            override fun onAnimationCancel(animator: Animator?) {}
        })
        lottie.resumeAnimation()
    }

    /**
     * Stops the three image animations and cancels each Lottie view, so no earlier spin or clip
     * keeps running behind the next state.
     */
    private fun clearAnimations() {
        findViewById<ImageView>(R.id.iv_shoot_idle).clearAnimation()
        findViewById<ImageView>(R.id.iv_shoot_waiting).clearAnimation()
        findViewById<ImageView>(R.id.iv_shoot_shooting).clearAnimation()
        findViewById<LottieAnimationView>(R.id.lottie_waiting_to_shooting).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.lottie_shooting_to_cancel).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.lottie_cancel).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.lottie_cancel_to_shooting).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.lottie_cancel_to_waiting).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.lottie_cancel_finishing).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.lottie_shooting_to_waiting).cancelAnimation()
    }

    /**
     * Hides only the direct children of layout_views. Each state makes its own views visible again
     * afterward.
     */
    private fun hideLayoutViews() {
        findViewById<ConstraintLayout>(R.id.layout_views)
            .children
            .forEach { it.visibility = GONE }
    }

    /**
     * Stops running animations and clears the state flags before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        resetAll()
        super.onDetachedFromWindow()
    }

    // endregion

    //region reset
    private fun resetAll() {
        // Views are hidden and animations stopped before the flags are cleared. Callers then set
        // the flags and views of the next state.
        hideLayoutViews()
        clearAnimations()
        resetFlags()
    }

    /**
     * The base Lottie speeds are not reset here; they stay as they were read at init.
     */
    private fun resetFlags() {
        touchPressed = false
        idleShrinking = false
        idleShown = false
        waitOfShootShown = false
        shootingShown = false
        shootingToCancel = false
        cancelActive = false
        finishingCancel = false
        cancelLoading = false
    }

    // endregion
}
