/*
 * Shows a looping frame animation in a card with tip text and moves that card between three
 * states: a large card with tips, a small card near the right edge, and a closed state pushed
 * almost off-screen. show() stores the caller's callbacks and picks the starting state. toBig(),
 * toSmall(), close() and open() then move between states by animating the card's margins, its
 * aspect ratio and the animation view's scale matrix. The field openState is shared by all of
 * them: it is null before any transition, true once small or closed, and false once big. toSmall()
 * has to finish before dragging, close() or open() can use real targets, because it records
 * smallLeftMargin and smallRightMargin.
 */
package com.lansaren.android.module.pan.phone.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.around
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.phone.utils.PanWideCameraHelper
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.view.AspectCardView
import com.lansaren.android.view.frameanimation.FrameAnimation
import com.lansaren.android.view.frameanimation.FrameAnimationUtil
import com.lansaren.android.view.frameanimation.FrameAnimationView
import com.ellario.android.viewmodel.ShootGuideVModel

/**
 * The layout is inflated into this ConstraintLayout itself, so every findViewById call below
 * resolves children of that layout. Click, opt-out toggle, drag and animation-progress listeners
 * are all wired once in init.
 */
@SuppressLint("ClickableViewAccessibility")
class PhoneShootGuideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * Callbacks stored by show(). onPrepared runs on every toSmall() call, and onFinished runs
     * when a tap expands the small card through animateTo(). onStateChanged receives true when
     * closed and false when reopened to small, and onClicked runs after a click on this view.
     */
    private var onPrepared: (() -> Unit)? = null
    private var onFinished: (() -> Unit)? = null
    private var onStateChanged: ((Boolean) -> Unit)? = null
    private var onClicked: (() -> Unit)? = null

    /**
     * null before any transition, true as soon as toSmall() starts, and false as soon as toBig()
     * starts. close() leaves it true, so the touch listener and toSmall() treat closed like small.
     */
    private var openState: Boolean? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.pan_layout_view_phone_shoot_guide, this)

        // A click on the container first collapses to the small card, which also fires onPrepared,
        // and only then reports the click.
        setOnClickListener {
            toSmall()
            onClicked?.invoke()
        }

        findViewById<ViewGroup>(R.id.cl_dont_show).setOnClickListener {
            // The icon's tag holds the drawable id currently shown and serves as the toggle state.
            // show() sets it to the first icon before the big card appears, and any other tag
            // value leaves the preference untouched.
            val tag = findViewById<ImageView>(R.id.iv_dont_show).tag

            when (tag) {
                R.drawable.phone_ic_dont_show_1 -> {
                    // Storing true under PREF_KEY makes later show() calls with miniFrame false
                    // start in the small card and hide this toggle. Removing the key restores the
                    // big start.
                    SPUtils.put(PREF_KEY, true)
                    findViewById<ImageView>(R.id.iv_dont_show).setImageResource(R.drawable.phone_ic_dont_show_2)
                    findViewById<ImageView>(R.id.iv_dont_show).tag = R.drawable.phone_ic_dont_show_2
                }
                R.drawable.phone_ic_dont_show_2 -> {
                    SPUtils.remove(PREF_KEY)
                    findViewById<ImageView>(R.id.iv_dont_show).setImageResource(R.drawable.phone_ic_dont_show_1)
                    findViewById<ImageView>(R.id.iv_dont_show).tag = R.drawable.phone_ic_dont_show_1
                }
            }

        }

        // 手势识别器
        val gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float,
                ): Boolean {
                    // Any fling with positive horizontal velocity (rightward) closes the card,
                    // whatever its vertical velocity. Other flings fall through to the drag
                    // handling below.
                    if (velocityX > 0) {
                        close()
                        return true
                    }
                    return false
                }
            },
        )

        // 设置触摸监听
        findViewById<TouchView>(R.id.touchView).setOnTouchListener { _, event ->
            if (openState == false)
                // No dragging while the card is big. Returning false leaves the event to
                // touchView's own handling.
                return@setOnTouchListener false

            // close() installs a click listener on videoBgView and open() clears it, so this check
            // also blocks dragging while closed.
            if (findViewById<View>(R.id.videoBgView).hasOnClickListeners()) {
                return@setOnTouchListener false
            }

            if (gestureDetector.onTouchEvent(event)) {
                return@setOnTouchListener true
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartX = event.rawX
                }

                // Moves are applied as increments from the last raw X. A move that would push the
                // left margin past the view width, or left of smallLeftMargin, is dropped whole
                // rather than clamped. Example: with currentLeftMargin 500 and smallLeftMargin
                // 480, a 30 px move left would give 470, so deltaX is 0 and the card stays at 500.
                MotionEvent.ACTION_MOVE -> {
                    val rawDeltaX = event.rawX - touchStartX
                    val newLeftMargin = currentLeftMargin + rawDeltaX.toInt()
                    val maxLeftMargin = width
                    val deltaX =
                        if (newLeftMargin > maxLeftMargin)
                            0f
                        else if (currentLeftMargin + rawDeltaX.toInt() < smallLeftMargin) 0f else rawDeltaX

                    val layoutParams = findViewById<AspectCardView>(R.id.image).layoutParams as ViewGroup.MarginLayoutParams

                    // 更新布局边距
                    currentLeftMargin += deltaX.toInt()
                    layoutParams.leftMargin = currentLeftMargin
                    // The right margin is recomputed as width minus card width minus left margin,
                    // so the card keeps its width while sliding.
                    layoutParams.rightMargin = width - findViewById<AspectCardView>(R.id.image).width - currentLeftMargin
                    findViewById<AspectCardView>(R.id.image).layoutParams = layoutParams

                    // Resetting the start point makes the next move relative to this event, which
                    // matches the incremental update of currentLeftMargin.
                    touchStartX = event.rawX  // 更新起始位置
                }

                // The card closes once its left margin reaches width - smallRightMargin -
                // cardWidth/2. Example: width 1080, smallRightMargin 12 and card width 288 give a
                // threshold of 924. Otherwise it springs back to smallLeftMargin. If the card was
                // not moved at all, animateTo() sees equal margins and expands to the big card
                // instead, so a plain tap acts as expand.
                MotionEvent.ACTION_UP -> {
                    // 拖动超过小窗宽度一半时关闭
                    if (currentLeftMargin >= width - smallRightMargin - findViewById<AspectCardView>(R.id.image).width / 2) {
                        close()
                    } else {
                        animateTo(300, currentLeftMargin, smallLeftMargin) {
                            // animateTo() calls this on every animator frame, so the guard limits
                            // the reset to frames where the margin is back at smallLeftMargin.
                            if (currentLeftMargin <= smallLeftMargin) {
                                findViewById<ImageView>(R.id.iv_show).alpha = 0f
                                findViewById<ImageView>(R.id.ivBar).alpha = 1f
                                findViewById<View>(R.id.videoBgView).setOnClickListener(null)
                            }
                        }
                    }
                }
            }
            // All remaining events are consumed while the card is small, so touchView's own
            // onTouchEvent never sees them.
            true
        }

        val ivFrameAnimTest = findViewById<FrameAnimationView>(R.id.animationimageView)
        // FRAME_INTERVAL is handed to the animation view as its frame spacing. INFINITE repeat
        // keeps the frames looping until stopFrames().
        ivFrameAnimTest.setFrameInterval(FRAME_INTERVAL)
        ivFrameAnimTest.repeatMode = FrameAnimation.RepeatMode.INFINITE
        ivFrameAnimTest.setAnimationListener(object : FrameAnimation.FrameAnimationListener {
            override fun onAnimationStart() {

            }

            override fun onProgress(
                progress: Float,
                // 帧
                frame: Int,
                // 总帧数
                frameCount: Int,
            ) {
                around {
                    // The tip text switches at frame index 0 of each loop and at index 268. The
                    // second branch can only match when the loaded sequence has more than 268
                    // frames, since the remainder is always below frameCount.
                    if (frame % frameCount == 0) {
                        findViewById<TextView>(R.id.tv_tip_1).text =
                            context.getString(R.string.rs_text_phone_shoot_guide_tip1)
                    } else if (frame % frameCount == 268) {
                        findViewById<TextView>(R.id.tv_tip_1).text =
                            context.getString(R.string.rs_text_phone_shoot_guide_tip2)
                    }
                }
            }

            override fun onAnimationEnd() {

            }
        })
    }

    private var touchStartX = 0f
    /**
     * Left margin of the card as last set by dragging, animateTo() or the end of toSmall(). It is
     * the start point for the open() and close() animations.
     */
    private var currentLeftMargin = 0
    /**
     * Small-card margins, recorded only at the end of toSmall(). They stay 0 until then, so the
     * drag limits and close()'s target depend on toSmall() having completed.
     */
    private var smallLeftMargin = 0
    private var smallRightMargin = 0

    /**
     * A stored true under this key makes show() skip the big card on later calls.
     */
    private val PREF_KEY = "SHOW_PHONE_GUIDE_FRAME_VIEW"

    /**
     * Re-opens from closed. It restarts the frames that close() stopped, hides the reopen icon,
     * shows the bar and slides the card from its current margin back to smallLeftMargin. With
     * animate false it still runs a 10 ms animation rather than animateTo()'s immediate
     * zero-duration path. If the card already sits at smallLeftMargin, animateTo() expands to big
     * instead and this callback never runs.
     */
    fun open(animate: Boolean = true, finishCallback: (() -> Unit)? = null) {
        findViewById<View>(R.id.image).visibility = View.VISIBLE
        // While openState is true, play() gets smallMode true and only restarts the frames,
        // leaving visibility as set above.
        play(openState == true)

        findViewById<ImageView>(R.id.iv_show).alpha = 0f
        findViewById<ImageView>(R.id.ivBar).alpha = 1f

        animateTo(if (animate) 300L else 10, currentLeftMargin, smallLeftMargin) {
            if (currentLeftMargin <= smallLeftMargin) {
                findViewById<View>(R.id.videoBgView).setOnClickListener(null)

                // Reports not-closed to the owner after the tap-to-open listener is removed, which
                // also re-enables dragging.
                onStateChanged?.invoke(false)
                finishCallback?.invoke()
            }
        }
    }

    /**
     * Posts so the work runs after the current layout pass. PanWideCameraHelper.row selects the
     * frame set: 1 loads the short sequence, 2 or 3 load the short and long-after sequences
     * merged, and any other value keeps whatever framePaths already holds (an empty list until a
     * load). A load failure is logged and the animation is not started.
     */
    fun play(smallMode: Boolean, first: Boolean = false) {
        post {
            if (!smallMode) {
                findViewById<View>(R.id.image).visibility = View.VISIBLE
            }
            runLoggedSafely {
                try {
                    when (PanWideCameraHelper.row) {
                        1 -> {
                            loadShortFrames()
                        }
                        2, 3 -> {
                            loadLongFrames()
                        }
                        else -> {

                        }
                    }
                } catch (e: Exception) {
                    RsLog.logDefault("phoneShootGuide init animate ${e.message}\t $e")
                    return@runLoggedSafely
                }

                around {
                    try {
                        if (findViewById<View>(R.id.image) != null) {
                            // In small mode it only starts the frames; otherwise it also makes the
                            // card visible, since show() hid it.
                            if (smallMode) {
                                findViewById<FrameAnimationView>(R.id.animationimageView).playAnimation(framePaths)
                            } else {
                                findViewById<View>(R.id.image).visibility = View.VISIBLE
                                findViewById<FrameAnimationView>(R.id.animationimageView).playAnimation(framePaths)
                            }
                        }
                    } catch (e: Exception) {
                        RsLog.logDefault("phoneShootGuide play animate ${e.message}\t $e")
                    }
                }
            }
        }
    }

    /**
     * If capture setup is incomplete, only onPrepared runs and nothing is stored or shown.
     * Otherwise the callbacks replace any earlier ones, the card is hidden while frames load, and
     * the start state is chosen. miniFrame goes straight to the small card, then to closed if
     * requested; otherwise the big card is shown unless PREF_KEY holds true.
     */
    fun show(
        forceShow: Boolean,
        miniFrame: Boolean,
        closed: Boolean,
        onPrepared: (() -> Unit)?,
        onFinished: (() -> Unit)?,
        onStateChanged: ((Boolean) -> Unit)?,
        onClicked: (() -> Unit)?,
    ) {
        if (!CaptureGlobal.instance.isAllSetup()) {
            onPrepared?.invoke()
            return
        }

        this.onPrepared = onPrepared
        this.onFinished = onFinished
        this.onStateChanged = onStateChanged
        this.onClicked = onClicked

        // Kept invisible until play(), toSmall()'s posted block or the miniFrame callback below
        // makes it visible again.
        findViewById<View>(R.id.image).visibility = View.INVISIBLE
        play(miniFrame, closed)

        if (miniFrame) {
            // Both steps skip animation. close(false) takes animateTo()'s zero-duration path, so
            // the card moves straight to its closed margin.
            toSmall(false, closed) {
                if (closed) {
                    close(false)
                } else {
                    findViewById<View>(R.id.image).visibility = View.VISIBLE
                }
            }
        } else {
            // 直接显示大版本
            val firstStartFlag = SPUtils.get(PREF_KEY, false)
            // A missing or false flag means no opt-out. The big card is shown and the toggle reset
            // to its first icon, keeping tag and preference in step.
            if (firstStartFlag == null || firstStartFlag == false) {
                findViewById<View>(R.id.cl_dont_show).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_dont_show).setImageResource(R.drawable.phone_ic_dont_show_1)
                findViewById<ImageView>(R.id.iv_dont_show).tag = R.drawable.phone_ic_dont_show_1
                toBig(false)
            } else {
                findViewById<View>(R.id.cl_dont_show).visibility = View.INVISIBLE
                toSmall(false, false)
            }
            // toBig() and toSmall() set openState synchronously, so this check already sees the
            // chosen state even though their view work is posted.
            if (openState == true) {
                // onPrepared has already been called by toSmall.
            } else {
                findViewById<TextView>(R.id.tv_tip_1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip_2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_ok).visibility = View.VISIBLE
            }
        }

        // The first-shoot text is set now, but toSmall()'s posted block later overwrites tv_ok
        // with the ready text, so it survives only when the big card was chosen. The flag is
        // cleared either way.
        if (ShootGuideVModel.isPhoneFirstShoot() && !forceShow) {
            findViewById<TextView>(R.id.tv_ok).text = context.getString(R.string.rs_text_create_my_first_vr)
            ShootGuideVModel.setPhoneFirstShootFlag(false)
        }
    }

    fun stopFrames() {
        findViewById<FrameAnimationView>(R.id.animationimageView).stopAnimation()
    }

    /**
     * 小窗口展开为大窗口
     */
    fun toBig(animate: Boolean = true, function: (() -> Unit)? = null) {
        // Re-entry guard: a call while already big does nothing, and function is not run either.
        if (openState == false) return
        openState = false

        post {
            // function runs before the animation starts. animateTo() passes onFinished here when a
            // tap expands the card.
            function?.invoke()
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500 // 动画总时长
                interpolator = AccelerateDecelerateInterpolator() // 加速减速插值器
            }
            // The reopen background and the bar are hidden during expansion; the tips and the
            // toggle appear only at the end.
            findViewById<View>(R.id.videoBgView).alpha = 0f
            findViewById<ImageView>(R.id.ivBar).alpha = 0f
            // 更新Layout 的属性
            fun update(value: Float) {
                // The aspect ratio goes linearly from 0.8772727 at value 0 to 0.9677419 at 1
                // (0.8772727 + 0.0904692), which is the reverse of toSmall()'s range.
                findViewById<AspectCardView>(R.id.image)
                    .aspectRatio = 0.09046918f * value + 0.8772727f

                val layoutParams = findViewById<AspectCardView>(R.id.image).layoutParams as ViewGroup.MarginLayoutParams
                // The margins are set to their final values on every frame; only the aspect ratio
                // changes with value.
                val aimLeftMargin = 27.dpToPxInt()
                val aimRightMargin = 27.dpToPxInt()
                val aimBottomMargin = 16.dpToPxInt()

                // The inner width between the margins divided by 600. Example: width 1080 with 81
                // px margins gives (1080 - 162) / 600 = 1.53.
                val newScaleRatio =
                    (width - aimRightMargin - aimLeftMargin).toFloat() / 600

                val matrix =
                    findViewById<FrameAnimationView>(R.id.animationimageView).scaleMatrix
                // setScale replaces the whole matrix, dropping the translation that toSmall()
                // applied.
                matrix.setScale(newScaleRatio, newScaleRatio, 0f, 0f)

                layoutParams.leftMargin = aimLeftMargin
                layoutParams.rightMargin = aimRightMargin
                layoutParams.bottomMargin = aimBottomMargin
                findViewById<AspectCardView>(R.id.image).layoutParams = layoutParams

                // 最后设置缩放
                findViewById<FrameAnimationView>(R.id.animationimageView).setScaleType(matrix)

                // 动画结束时
                if (value >= 1f) {
                    findViewById<TextView>(R.id.tv_tip_1).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tip_2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_ok).visibility = View.VISIBLE

                    // Same rule as show(): the toggle is offered only while the opt-out is not
                    // set.
                    val firstStartFlag = SPUtils.get(PREF_KEY, false)
                    if (firstStartFlag == null || firstStartFlag == false) {
                        findViewById<View>(R.id.cl_dont_show).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.cl_dont_show).visibility = View.INVISIBLE
                    }
                }
            }

            // 设置动画更新监听器
            animator.addUpdateListener {
                val value = it.animatedValue as Float
                update(value)
            }
            // Without animation, update(1f) applies the end state at once, including the tips and
            // the toggle.
            if (animate) {
                animator.start()
            } else {
                update(1f)
            }
        }
    }

    /**
     * onPrepared runs on every call, even when already small, and a repeated call only posts
     * finishCallback. Otherwise the card shrinks over 500 ms from centred to its right-hand small
     * position and records the small margins. Passing close true suppresses the instant bar reveal
     * for callers that go on to close().
     */
    fun toSmall(animate: Boolean = true, close: Boolean = false, finishCallback: (() -> Unit)? = null) {

        onPrepared?.invoke()

        if (openState == true) {
            post {
                finishCallback?.invoke()
            }
            return
        }
        openState = true

        post {
            findViewById<View>(R.id.image).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_tip_1).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_tip_2).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_ok).visibility = View.INVISIBLE
            // Resets the button text, overwriting any text show() set.
            findViewById<TextView>(R.id.tv_ok).text = context.getString(R.string.rs_text_ready)

            findViewById<ConstraintLayout>(R.id.cl_dont_show).visibility = View.INVISIBLE
            findViewById<View>(R.id.videoBgView).alpha = 1f

            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500
                interpolator = AccelerateDecelerateInterpolator()
            }

            // The 96dp value is the target card width. The target left margin is width - 96dp -
            // 4dp with a right margin of 4dp; for width 1080, 96dp = 288 and 4dp = 12, that gives
            // a left margin of 780.
            val leftMargin = 96.dpToPxInt()
            val imageLayoutParams =
                findViewById<AspectCardView>(R.id.image).layoutParams as ViewGroup.MarginLayoutParams
            // The start margins assume the card is centred: each side gets half the free width.
            val imageMargeR = (width - findViewById<AspectCardView>(R.id.image).width) / 2
            val imageAimMargeR = 4.dpToPxInt()
            val imageMargeL = (width - findViewById<AspectCardView>(R.id.image).width) / 2
            val imageAimMargeL = width - leftMargin - imageAimMargeR
            val imageMargeB = 0.dpToPxInt()
            // Bottom target = tip_1's top minus (88dp plus 96dp × 0.8772727). Example: top 1500,
            // 88dp = 264 and 96dp = 288 give 1500 - 516.65, about 983.
            val bottomMarginEnd = (findViewById<TextView>(R.id.tv_tip_1).top - imageMargeB).toFloat()
            val startBottom = 88.dpToPxInt().toFloat() + leftMargin * 0.8772727f
            val imageAimMargeB = bottomMarginEnd - startBottom
            // The initial matrix scale is 77% of the card width divided by 600, and it drops by
            // 0.3 over the animation. Example: a card 900 wide gives 1.155, ending at 0.855.
            val imageScale = findViewById<AspectCardView>(R.id.image).width * 0.77f
            val newScaleRatio = imageScale / 600f

            val matrix =
                findViewById<FrameAnimationView>(R.id.animationimageView).scaleMatrix
            matrix.setScale(newScaleRatio, newScaleRatio, 0f, 0f)
            val floatArray = FloatArray(9).also(matrix::getValues)
            findViewById<FrameAnimationView>(R.id.animationimageView).setScaleType(matrix)

            // 缩放比例的减少量
            val toScaleDu = 0.3f
            val originScale = floatArray[0]
            val newWidthEnd = 600f * (originScale - toScaleDu)

            // dx is half the gap between the shrunk width (600 × end scale) and 96dp. Example: 600
            // × 0.855 = 513, and (513 - 288) / 2 = 112.5. The matrix ends translated left by dx
            // and up by 24dp.
            val dx = (newWidthEnd - leftMargin) / 2.0f
            val dy = 24.dpToPxInt()

            val currentAspect = 0.9677419f
            val toAspect = 0.8772727f

            fun update(value: Float) {
                // The aspect ratio goes from 0.9677419 to 0.8772727, the reverse of toBig().
                findViewById<AspectCardView>(R.id.image)
                    .aspectRatio = currentAspect + (toAspect - currentAspect) * value

                imageLayoutParams.leftMargin =
                    (imageMargeL + (imageAimMargeL - imageMargeL) * value).toInt()
                imageLayoutParams.rightMargin =
                    (imageMargeR + (imageAimMargeR - imageMargeR) * value).toInt()
                imageLayoutParams.bottomMargin =
                    (imageMargeB + (imageAimMargeB - imageMargeB) * value).toInt()

                // Scale and translation are written into the same array and set together. The
                // array started as the matrix values after setScale.
                floatArray[Matrix.MSCALE_X] = originScale - toScaleDu * value
                floatArray[Matrix.MSCALE_Y] = originScale - toScaleDu * value
                floatArray[Matrix.MTRANS_X] = -dx * value
                floatArray[Matrix.MTRANS_Y] = -dy * value
                matrix.setValues(floatArray)
                findViewById<AspectCardView>(R.id.image).layoutParams = imageLayoutParams

                // 动画结束时
                if (value >= 1f) {
                    // These recorded margins are what dragging, open() and close() read later.
                    currentLeftMargin = imageLayoutParams.leftMargin

                    smallLeftMargin = imageLayoutParams.leftMargin
                    smallRightMargin = imageLayoutParams.rightMargin
                    // The bar fades in over 250 ms only when animated and still small; a toBig()
                    // started meanwhile flips openState. Otherwise the bar shows at once, unless
                    // the caller is about to close.
                    if (animate && openState == true) {
                        val btnValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                            duration = 250 // 动画总时长
                        }
                        btnValueAnimator.addUpdateListener { listener ->
                            if (openState == true) {
                                // Checked on every frame so that an expansion during the fade does
                                // not leave the bar showing.
                                findViewById<ImageView>(R.id.ivBar).alpha = (listener.animatedValue as Float)
                            }
                        }
                        btnValueAnimator.start()
                    } else {
                        if (!close && openState == true) {
                            findViewById<ImageView>(R.id.ivBar).alpha = 1f
                        }
                    }
                    // Runs only from the final update, after the small margins are stored.
                    finishCallback?.invoke()
                }
            }
            // 设置动画更新监听器
            animator.addUpdateListener {
                val value = it.animatedValue as Float
                update(value)
            }
            if (animate) {
                animator.start()
            } else {
                update(1f)
            }
        }
    }

    /**
     * Slides the card's left margin from startMargin to endMargin and keeps its width through the
     * right margin. A non-positive duration sets the end margin in a posted block and calls
     * onSuccess once. Equal margins do not move the card at all: they expand to the big card and
     * then fire onFinished. Otherwise onSuccess runs on every animation frame, so callers check
     * the margin themselves.
     */
    fun animateTo(
        duration: Long,
        startMargin: Int,
        endMargin: Int,
        onSuccess: (() -> Unit)?,
    ) {
        if (duration <= 0) {
            // 设置到最终位置
            post {
                val layoutParams =
                    findViewById<AspectCardView>(R.id.image).layoutParams as ViewGroup.MarginLayoutParams
                currentLeftMargin = endMargin
                layoutParams.leftMargin = currentLeftMargin
                layoutParams.rightMargin = width - findViewById<AspectCardView>(R.id.image).width - currentLeftMargin

                findViewById<AspectCardView>(R.id.image).layoutParams = layoutParams
                onSuccess?.invoke()
            }

            return
        }

        if (endMargin - startMargin == 0) {
            toBig(true) {
                onFinished?.invoke()
            }
            return
        }
        // 位置移动动画
        ValueAnimator.ofInt(startMargin, endMargin).apply {
            this.duration = duration
        }.apply {
            addUpdateListener {
                val layoutParams =
                    findViewById<AspectCardView>(R.id.image).layoutParams as ViewGroup.MarginLayoutParams
                // currentLeftMargin follows the animated value, so a drag or close() starting
                // mid-animation uses the real position.
                currentLeftMargin = it.animatedValue as Int
                layoutParams.leftMargin = currentLeftMargin
                layoutParams.rightMargin = width - findViewById<AspectCardView>(R.id.image).width - currentLeftMargin

                findViewById<AspectCardView>(R.id.image).layoutParams = layoutParams
                onSuccess?.invoke()
            }
            start()
        }
    }

    /**
     * Hides the card, stops the frames and slides it to aim = width - smallRightMargin - 15dp; for
     * example 1080 - 12 - 45 = 1023. At the end it swaps the bar for the reopen icon and installs
     * a videoBgView click that calls open() and also blocks dragging. It then reports true via
     * onStateChanged; openState stays true. If animate is true and the card already sits at aim,
     * animateTo() expands instead.
     */
    fun close(animate: Boolean = true, finishCallback: (() -> Unit)? = null) {

        findViewById<View>(R.id.image).visibility = View.INVISIBLE
        stopFrames()

        val aim = width - smallRightMargin - 15.dpToPxInt()
        animateTo(if (animate) 300L else 0L, currentLeftMargin, aim) {
            if (currentLeftMargin >= aim) {
                if (animate) {
                    ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 250 // 动画总时长
                    }.apply {
                        addUpdateListener {
                            // Crossfade over 250 ms: the reopen icon goes from 0 to 1 while the
                            // bar goes from 1 to 0.
                            findViewById<ImageView>(R.id.iv_show).alpha = it.animatedValue as Float
                            findViewById<ImageView>(R.id.ivBar).alpha = 1 - (it.animatedValue as Float)
                        }
                        start()
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_show).alpha = 1f
                    findViewById<ImageView>(R.id.ivBar).alpha = 0f
                }

                findViewById<View>(R.id.videoBgView).setOnClickListener {
                    open()
                }

                this.onStateChanged?.invoke(true)
                finishCallback?.invoke()
            }
        }
    }

    /**
     * 解绑回调
     */
    fun clearCallbacks() {
        // Only onPrepared and onStateChanged are cleared; onFinished and onClicked stay set until
        // the next show().
        stopFrames()
        this.onPrepared = null
        this.onStateChanged = null
    }

    // frames
    private var framePaths: List<FrameAnimation.PathData> = ArrayList()

    private fun loadLongFrames() {
        // FrameAnimationUtil loads the two named sets and merges them into one list, which play()
        // starts after loading.
        framePaths = FrameAnimationUtil.loadMergedFrames(context, "phone_shoot_short", "phone_shoot_long_after")
    }

    private fun loadShortFrames() {
        framePaths = FrameAnimationUtil.getPathList(context, "phone_shoot_short")
    }

    companion object {
        /**
         * Passed to setFrameInterval in init.
         */
        const val FRAME_INTERVAL = 40
    }

}
