/*
 * Drives a press-to-shoot control built from four Lottie layers, a static image and two frame
 * animations, with updateVisibility choosing which layers show. A release before timing starts
 * fires the start callback. Callers then feed progress through updateProgress, which snaps it to a
 * step of progressArray and starts a 60 ms timer. On the main thread, that timer eases the running
 * animation toward the step and switches to the finish animation near its end. Pressing while
 * timing plays the stop animation: holding until it ends fires the stop callback, while releasing
 * early reverses it and fires the cancel callback. reset cancels the timer and returns to the
 * image.
 */
package com.lansaren.android.module.galois.views

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.lansaren.android.execute.Executor
import com.lansaren.android.module.galois.R
import com.lansaren.android.postWrapped
import com.lansaren.android.view.frameanimation.FrameAnimation
import com.lansaren.android.view.frameanimation.FrameAnimationUtil
import com.lansaren.android.view.frameanimation.FrameAnimationView
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

class GaloisShootLottie(
    context: Context, attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

    /**
     * Timer and task are set together by startTimer and cleared by reset; startTimer refuses to
     * schedule while either is non-null, so at most one ticker runs.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    private var startShootCallBack: (() -> Unit)? = null
    private var stopShootCallBack: (() -> Unit)? = null
    private var finishShootCallBack: (() -> Unit)? = null
    private var beginLongPressCallBack: (() -> Unit)? = null
    private var cancelLongPressCallBack: (() -> Unit)? = null

    /**
     * True from startTimer until reset; while true, a press plays the stop animation instead of
     * leading to the start callback.
     */
    private var timing = false
    /**
     * True from playStopAnimation until the stop animation ends or is cancelled; it keeps the tick
     * from switching to the finish animation and keeps the finish end from showing loading.
     */
    private var stopping = false
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so a release fires the start callback only when
     * the press began on this view.
     */
    private var pressed = false

    private val startLottie: LottieAnimationView
    private val runningLottie: LottieAnimationView
    private val finishLottie: LottieAnimationView
    private val stopLottie: LottieAnimationView
    private val shootImage: ImageView

    /**
     * P4 mode raises the finish threshold from 0.975 to 0.99 and quadruples the easing factor once
     * running progress passes 0.93.
     */
    private var isP4 = false

    /**
     * Step of progressArray that the running animation eases toward on each tick.
     */
    private var targetProgress = 0f

    private var started = false

    /**
     * Fraction of the remaining gap covered per tick once running progress passes 0.02.
     */
    private var speed = 0.03f
    /**
     * Steps that updateProgress snaps to; setProgressArray replaces them with equal steps.
     */
    private var progressArray: FloatArray = floatArrayOf(
        0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.galois_layout_shoot_lottie, this, true)
        shootImage = findViewById(R.id.iv_shoot_image)

        startLottie = findViewById(R.id.lottie_1_0)
        startLottie.setImageAssetsFolder("lottie/")
        startLottie.setAnimation(R.raw.lottie_shoot_start)

        runningLottie = findViewById(R.id.lottie_1_1)
        runningLottie.setImageAssetsFolder("lottie/")
        runningLottie.setAnimation(R.raw.lottie_shoot_running)

        finishLottie = findViewById(R.id.lottie_1_2)
        finishLottie.setImageAssetsFolder("lottie/")
        finishLottie.setAnimation(R.raw.lottie_shoot_finish)

        stopLottie = findViewById(R.id.lottie_2)
        stopLottie.setAnimation(R.raw.lottie_stop)

        updateVisibility(
            start = false,
            running = false,
            finish = false,
            stop = false,
            loading = false,
            image = true
        )

        setOnTouchListener { v, event -> handleTouch(v, event) }
        finishLottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}

            // Hands over to the loading animation once the finish plays out, unless a long press
            // has started the stop animation meanwhile.
            override fun onAnimationEnd(animation: Animator?) {
                if (!stopping) {
                    updateVisibility(
                        start = false,
                        running = false,
                        finish = false,
                        stop = false,
                        loading = true,
                        image = false
                    )
                    postWrapped { finishShootCallBack?.invoke() }
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}
        })

        stopLottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                stopping = false
                // A positive speed means the stop animation ran forward to its end
                if (stopLottie.speed > 0) {
                    // Held to the end, so the shot is stopped and loading takes over.
                    stopShootCallBack?.invoke()
                    updateVisibility(
                        start = false,
                        running = false,
                        finish = false,
                        stop = false,
                        loading = true,
                        image = false
                    )
                } else {
                    // Reversed by speedUp after an early release, so the shot resumes on the
                    // running layer.
                    cancelLongPressCallBack?.invoke()
                    updateVisibility(
                        start = false,
                        running = true,
                        finish = false,
                        stop = false,
                        loading = false,
                        image = false
                    )
                }
            }

            // A cancel only clears the flag and fires no callback.
            override fun onAnimationCancel(animation: Animator?) {
                stopping = false
            }
        })
        // Only configured here; updateVisibility starts and stops it.
        findViewById<FrameAnimationView>(R.id.frame_view_particle)?.apply {
            setFrameInterval(40)
            setRepeatMode(FrameAnimation.RepeatMode.INFINITE)
            setScaleType(FrameAnimation.ScaleType.CENTER_INSIDE)
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture, but does nothing while
     * not clickable or while the loading animation is visible.
     */
    private fun handleTouch(v: View, event: MotionEvent): Boolean {
        if (!isClickable) return true
        with(findViewById<FrameAnimationView>(R.id.frame_view_loading)) {
            if (visibility == View.VISIBLE) return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
                // A press during timing starts the stop animation, unless it is already running,
                // and reports the start of a long press.
                if (timing && !stopLottie.isAnimating) {
                    playStopAnimation()
                    beginLongPressCallBack?.invoke()
                }
            }
            MotionEvent.ACTION_MOVE -> {}
            MotionEvent.ACTION_UP -> {
                // A full tap before timing asks the caller to begin the shot; a release while the
                // stop animation still runs reverses it.
                if (!timing && pressed) {
                    startShootCallBack?.invoke()
                } else if (stopLottie.isAnimating) {
                    speedUp()
                }
                pressed = false
            }
        }
        return true
    }

    /**
     * A p4Progress other than -1 sets the running animation directly; isForce skips the wait for
     * the start animation and starts the timer whatever the value.
     */
    fun updateProgress(value: Float, p4Progress: Float = -1f, isForce: Boolean = false){
        if(startLottie.isAnimating && !isForce) return
        if (p4Progress != -1f) {
            runningLottie.progress = p4Progress
        }
        val list = progressArray
        var closest = 1f
        if (value < 1) {
            // Snaps to the nearest step, e.g. 0.34 with the default array gives 0.3, and any value
            // at or above 1 gives 1; with an empty array both lookups are null and 1 is kept.
            closest = list.minByOrNull { abs(value - it) } ?: list.find { value < it } ?: closest
        }
        targetProgress = closest
        // Unforced, the timer starts only while not timing and for values under 0.5.
        if ((!timing && value < 0.5f) || isForce) {
            startTimer()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset(true)
    }

    /**
     * Plays the stop animation backwards at twice its 1.875 forward speed, so it returns to its
     * first frame and its end listener sees a negative speed.
     */
    fun speedUp() {
        if (stopLottie.isAnimating) {
            stopLottie.speed = 3.75f
            // Run the stop animation backwards
            if (stopLottie.speed > 0) stopLottie.reverseAnimationSpeed()
            stopLottie.resumeAnimation()
        }
    }

    /**
     * Hidden Lottie layers become INVISIBLE and keep their layout space. Loading is restarted only
     * if not already running, and particles run only when running is shown with finish, stop and
     * image hidden.
     */
    fun updateVisibility(
        start: Boolean,
        running: Boolean,
        finish: Boolean,
        stop: Boolean,
        loading: Boolean,
        image: Boolean
    ) {
        startLottie.visibility = if (start) View.VISIBLE else View.INVISIBLE
        runningLottie.visibility = if (running) View.VISIBLE else View.INVISIBLE
        finishLottie.visibility = if (finish) View.VISIBLE else View.INVISIBLE
        stopLottie.visibility = if (stop) View.VISIBLE else View.INVISIBLE

        with(findViewById<FrameAnimationView>(R.id.frame_view_loading)) {
            if (loading && !isRunning()) {
                visibility = View.VISIBLE
                setFrameInterval(40)
                setRepeatMode(FrameAnimation.RepeatMode.INFINITE)
                this.start(
                    FrameAnimationUtil.createAnimation(
                        context,
                        "galois_shoot_loading_big"
                    )
                )
            } else {
                this.stop()
                visibility = View.INVISIBLE
            }
        }

        findViewById<ImageView>(R.id.iv_shoot_image)?.visibility =
            if (image) View.VISIBLE else View.INVISIBLE

        if (running && !finish && !stop && !image) {
            findViewById<FrameAnimationView>(R.id.frame_view_particle)?.apply {
                if (!isRunning()) {
                    this.start(
                        FrameAnimationUtil.createAnimation(
                            context,
                            "galois_shoot_particle"
                        )
                    )
                    visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<FrameAnimationView>(R.id.frame_view_particle)?.stop()
            findViewById<FrameAnimationView>(R.id.frame_view_particle).visibility = View.INVISIBLE
        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so each tick posts its work through postToMain
     * before touching the views.
     */
    fun startTimer() {
        if (timing) return
        if (timer != null || timerTask != null) return

        timerTask = object : TimerTask() {
            override fun run() {
                Executor.instance.postToMain(Runnable {
                    val target = if (isP4) 0.99f else 0.975f
                    // Near the end, with no stop pending, the finish layer is played once; the
                    // isAnimating and loading checks keep later ticks from replaying it.
                    if (runningLottie.progress >= target && !stopping) {
                        if (!finishLottie.isAnimating && findViewById<FrameAnimationView>(R.id.frame_view_loading).visibility != VISIBLE) {
                            updateVisibility(
                                start = false,
                                running = false,
                                finish = true,
                                stop = false,
                                loading = false,
                                image = false
                            )
                            finishLottie.playAnimation()
                        }
                        return@Runnable
                    }
                    // Each tick moves progress by a fraction of the remaining gap, e.g. 0.5 toward
                    // 0.6 at speed 0.03 becomes 0.503; at or below 0.02 the fraction is a fixed
                    // 0.03 whatever setSpeed chose.
                    if (runningLottie.progress > 0.02f) {
                        if (runningLottie.progress > 0.93f && isP4) {
                            runningLottie.progress += (targetProgress - runningLottie.progress) * speed * 4
                        } else {
                            runningLottie.progress += (targetProgress - runningLottie.progress) * speed
                        }
                    } else {
                        runningLottie.progress += (targetProgress - runningLottie.progress) * 0.03f
                    }
                    invalidate()
                })
            }
        }

        // First tick at once, then every 60 ms.
        timer = Timer().apply { schedule(timerTask, 0, 60L) }
        timing = true
    }

    /**
     * Always sets stopping, but only a stop animation not already running is shown alone and
     * played forward at speed 1.875.
     */
    fun playStopAnimation() {
        stopping = true
        if (!stopLottie.isAnimating) {
            updateVisibility(
                start = false,
                running = false,
                finish = false,
                stop = true,
                loading = false,
                image = false
            )
            stopLottie.speed = 1.875f
            if (stopLottie.speed < 0) stopLottie.reverseAnimationSpeed()
            stopLottie.playAnimation()
        }
    }

    fun setBeginLongPressCallBack(callBack: () -> Unit) {
        beginLongPressCallBack = callBack
    }

    fun setCancelLongPressCallBack(callBack: () -> Unit) {
        cancelLongPressCallBack = callBack
    }

    fun setFinishShootCallBack(callBack: () -> Unit) {
        finishShootCallBack = callBack
    }

    fun setIsP4(isP4: Boolean) {
        this.isP4 = isP4
    }

    /**
     * For example, parts = 4 gives 0.25, 0.5, 0.75 and 1.0.
     */
    fun setProgressArray(parts: Int) {
        val step = 1.0f / parts
        progressArray = FloatArray(parts) { i -> (i + 1) * step }
    }

    fun setSpeed(speedByProgressArray: Int) {
        // Only 15 selects 0.05; any other value gives 0.01, replacing the default 0.03.
        speed = if (speedByProgressArray == 15) 0.05f else 0.01f
    }

    fun setStart(start: Boolean) {
        started = start
    }

    fun setStartShootCallBack(callBack: () -> Unit) {
        startShootCallBack = callBack
    }

    fun setStopShootCallBack(callBack: () -> Unit) {
        stopShootCallBack = callBack
    }

    /**
     * Listeners are cleared before adding, so repeated calls leave one listener, which moves to
     * the running layer when the start animation ends.
     */
    fun playStartAnimation() {
        started = true
        updateVisibility(
            start = true,
            running = false,
            finish = false,
            stop = false,
            loading = false,
            image = false
        )
        startLottie.playAnimation()
        startLottie.removeAllAnimatorListeners()
        startLottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                updateVisibility(
                    start = false,
                    running = true,
                    finish = false,
                    stop = false,
                    loading = false,
                    image = false
                )
            }

            override fun onAnimationCancel(animation: Animator?) {}
        })
    }

    fun reset(isEnable: Boolean) {
        started = false
        pressed = false
        // Both task and timer are nulled so a later startTimer can schedule again.
        timerTask?.cancel()
        timerTask = null
        timer?.cancel()
        timer?.purge()
        timer = null
        targetProgress = 0f
        timing = false

        startLottie.cancelAnimation()
        runningLottie.cancelAnimation()
        finishLottie.cancelAnimation()
        stopLottie.cancelAnimation()

        startLottie.progress = 0f
        runningLottie.progress = 0f
        finishLottie.progress = 0f
        stopLottie.progress = 0f
        updateVisibility(
            start = false,
            running = false,
            finish = false,
            stop = false,
            loading = false,
            image = true
        )
        // A disabled view is also dimmed to 0.2 alpha.
        isEnabled = isEnable
        alpha = if (isEnable) 1f else 0.2f
    }
}
