/*
 * Draws a circular progress indicator: a filled inner circle, a full background ring and, once
 * progress reaches 0.2, a gradient arc from the top with a dot at its start. Integer progress from
 * setProgress(Int) is not drawn directly; it picks a target step in destinationV and starts a 60
 * ms Timer whose ticks move the float progress one hundredth of the remaining gap toward that
 * target and redraw. The timer, task, loading and destinationV fields are the state shared by
 * startAnimation, stopAnimation and tick. Losing visibility, detaching, or progress of 99 or more
 * stops the timer. Center coordinates come from onMeasure, and several paints and rectangles are
 * built lazily on first draw from them.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import com.lansaren.android.execute.Executor
import com.lansaren.android.module.galois.R
import java.util.Timer
import java.util.TimerTask
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class AnimatedCircleProgressbar @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    /**
     * The float value actually drawn, separate from ProgressBar's integer progress; tick moves it
     * and setProgress(Int) zeroes it for input of zero or below.
     */
    private var progress = 0F
    /**
     * Set in onMeasure; the lazy gradients and rectangles below read these once, on first access.
     */
    private var centerX: Float = 0.0F
    private var centerY: Float = 0.0F

    /**
     * Both are set together in startAnimation and both nulled in stopAnimation, so they are
     * non-null only while a timer is scheduled.
     */
    var timer: Timer? = null
    var task: TimerTask? = null
    /**
     * The value tick eases progress toward; written at the end of every setProgress(Int) and
     * cleared by stopAnimation.
     */
    var destinationV = 0.0F
    /**
     * Makes startAnimation a no-op while a timer is running, so repeated setProgress(Int) calls
     * only move the target instead of rescheduling.
     */
    var loading = false

    /**
     * Lazy so grayRingWidth is read at first draw; an eager initializer here would run before init
     * and see 0.
     */
    private val outerGreyRingPaintLazy = lazy {
        Paint().apply {
            color = Color.parseColor("#3A53D2")
            strokeWidth = grayRingWidth
            style = Paint.Style.STROKE
        }
    }
    /**
     * Building this paint also forces sweepGradientLazy, so it too must first be read after
     * onMeasure has set the center.
     */
    private val outerGradientRingPaintLazy = lazy {
        Paint().apply {
            shader = getSweepGradient()
            strokeWidth = ringWidth
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }
    /**
     * Built once with the center at first access and never rebuilt, so a later size change does
     * not move it; first and last stops share a color so the seam where the sweep wraps matches.
     */
    private val sweepGradientLazy = lazy {
        val sweepGradientColors =
            intArrayOf(
                Color.parseColor("#56CAFF"),
                Color.parseColor("#B49CFF"),
                Color.parseColor("#56CAFF")
            )
        SweepGradient(
            centerX,
            centerY,
            sweepGradientColors,
            floatArrayOf(0f, 0.5f, 1f)
        )
    }
    /**
     * Reused on every draw to rotate the sweep gradient about the center.
     */
    private val gradientMatrix = Matrix()
    private val fillPaint = Paint().apply {
        color = Color.parseColor("#56CAFF")
        style = Paint.Style.FILL
    }
    private val dotPaint = Paint().apply {
        color = Color.parseColor("#56CAFF")
        style = Paint.Style.FILL
    }

    /**
     * Gradient runs from lower left to upper right across a square of 0.7 times the radius each
     * side of the center, captured on first access.
     */
    private val innerCirclePaintLazy = lazy {
        Paint().apply {
            // 使用线性渐变作为填充色
            shader = LinearGradient(
                centerX - innerCircleRadius * 0.7f, centerY + innerCircleRadius * 0.7f,
                centerX + innerCircleRadius * 0.7f, centerY - innerCircleRadius * 0.7f,
                Color.parseColor("#4069FF"), Color.parseColor("#485DFF"),
                Shader.TileMode.MIRROR
            )
        }
    }

    private val innerTextPaintLazy = lazy {
        Paint().apply {
            color = Color.WHITE
            textSize = this@AnimatedCircleProgressbar.textSize
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Oval inset by outerGrayRingPadding on each side of a box twice the center, which is the
     * measured size; fixed after first draw.
     */
    private val outerGreyRingPositionLazy = lazy {
        RectF(
            0F + outerGrayRingPadding,
            0F + outerGrayRingPadding,
            centerX * 2F - outerGrayRingPadding,
            centerY * 2F - outerGrayRingPadding
        )
    }
    private val outerRingPositionLazy = lazy {
        RectF(
            0F + outerRingPadding,
            0F + outerRingPadding,
            centerX * 2F - outerRingPadding,
            centerY * 2F - outerRingPadding
        )
    }

    /**
     * Filled from GaloisCircleProgressbar attributes in init; the defaults there are used as pixel
     * values since getDimension returns pixels.
     */
    private var innerCircleRadius: Float = 0f
    private var textSize: Float = 0f
    private var ringWidth: Float = 0f
    private var grayRingWidth: Float = 0f
    private var outerRingPadding: Float = 0f
    private var outerGrayRingPadding: Float = 0f

    init {
        val typedArray = getContext().obtainStyledAttributes(
            attrs,
            R.styleable.GaloisCircleProgressbar,
            defStyleAttr,
            0
        )
        innerCircleRadius = typedArray.getDimension(R.styleable.GaloisCircleProgressbar_cp_innerCircleRadius, 24F)
        textSize = typedArray.getDimension(R.styleable.GaloisCircleProgressbar_cp_textSize, 12F)
        ringWidth = typedArray.getDimension(R.styleable.GaloisCircleProgressbar_cp_ringWidth, 12F)
        grayRingWidth = typedArray.getDimension(R.styleable.GaloisCircleProgressbar_cp_grayRingWidth, 12F)
        outerRingPadding = typedArray.getDimension(R.styleable.GaloisCircleProgressbar_cp_outerRingPadding, 12F)
        outerGrayRingPadding =
            typedArray.getDimension(R.styleable.GaloisCircleProgressbar_cp_outerGrayRingPadding, 12F)
        // Must come after every read; the TypedArray cannot be used once recycled.
        typedArray.recycle()
    }

    /**
     * Applied to the canvas in onDraw so every shape drawn there gets anti-aliasing and bitmap
     * filtering.
     */
    private val drawFilter =
        PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * Returns the drawn float value; ProgressBar.getProgress() returns the base integer progress
     * instead.
     */
    fun getProgress_2(): Float {
        return progress
    }

    /**
     * Stores without invalidating; tick calls invalidate after its updates.
     */
    fun setProgress(progress: Float) {
        this.progress = progress
    }

    private fun getInnerCirclePaint(): Paint {
        return innerCirclePaintLazy.value
    }

    private fun getInnerTextPaint(): Paint {
        return innerTextPaintLazy.value
    }

    private fun getOuterGradientRingPaint(): Paint {
        return outerGradientRingPaintLazy.value
    }

    private fun getOuterGreyRingPaint(): Paint {
        return outerGreyRingPaintLazy.value
    }

    private fun getOuterGreyRingPosition(): RectF {
        return outerGreyRingPositionLazy.value
    }

    private fun getOuterRingPosition(): RectF {
        return outerRingPositionLazy.value
    }

    private fun getSweepGradient(): SweepGradient {
        return sweepGradientLazy.value
    }

    /**
     * Returns early while loading; otherwise clears any leftover timer or task, then schedules the
     * task with no initial delay and 60 ms between runs.
     */
    fun startAnimation() {
        if (this.loading) return
        if (this.timer != null || this.task != null) {
            stopAnimation()
        }
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so tick is handed to
                // Executor.postToMain rather than called here.
                Executor.postToMain { tick(this@AnimatedCircleProgressbar) }
            }
        }
        this.task = task
        this.timer = Timer().apply { schedule(task, 0, 60L) }
        this.loading = true
    }

    /**
     * Every step is null-safe, so calling it with nothing scheduled only resets destinationV and
     * loading.
     */
    fun stopAnimation() {
        this.task?.cancel()
        this.task = null
        this.timer?.cancel()
        this.timer?.purge()
        this.timer = null
        // setProgress(Int) writes destinationV again right after any stop it triggers.
        this.destinationV = 0F
        this.loading = false
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawFilter = this.drawFilter

        // 绘制实心圆
        canvas.drawCircle(
            this.centerX,
            this.centerY,
            innerCircleRadius,
            this.getInnerCirclePaint()
        )


        // Full 360 degree background ring, drawn at any progress.
        canvas.drawArc(
            getOuterGreyRingPosition(),
            0F,
            360F,
            false,
            getOuterGreyRingPaint()
        )
        // Below 0.2 only the inner circle and background ring are shown.
        if (this.progress < 0.2f) return
        // Fraction of ProgressBar's max as degrees: progress 25 with max 100 gives 90.
        val sweepAngle = this.progress / this.max * 360



        // 计算圆点的位置
        val dotAngleRad = Math.toRadians(-90.0).toFloat()
        val dotRadius = ringWidth / 2
        val dotX = centerX + (centerX - outerRingPadding) * cos(dotAngleRad.toFloat())
        val dotY = centerY + (centerY - outerRingPadding) * sin(dotAngleRad.toFloat())

        canvas.drawCircle(dotX, dotY, dotRadius, dotPaint)


        // 应用渐变到外环
        gradientMatrix.setRotate(-90F, centerX, centerY)
        getSweepGradient().let {
            it.setLocalMatrix(gradientMatrix)
            getOuterGradientRingPaint().shader = it
        }

        // Arc starts at the top and runs clockwise by sweepAngle with the round-capped gradient
        // paint.
        canvas.drawArc(
            getOuterRingPosition(),
            -90f,
            sweepAngle,
            false,
            this.getOuterGradientRingPaint(),
        )

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Uses the size super.onMeasure settled on, not the spec sizes.
        val measuredWidth = this.measuredWidth
        val measuredHeight = this.measuredHeight
        this.centerX = measuredWidth / 2.0F
        this.centerY = measuredHeight / 2.0F

    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any non-visible state stops the timer; becoming visible again does not restart it until
        // a later setProgress(Int) between 1 and 98.
        if (visibility != VISIBLE) {
            this.stopAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        // Stopped before super so no further ticks are scheduled for a detached view.
        this.stopAnimation()
        super.onDetachedFromWindow()
    }

    override fun setProgress(progress: Int) {
        // Example: 25 is stored by super, starts the animation if idle and sets destinationV to
        // 30, the first step above 25; 99 stops it and, with no step above 99, sets the target to
        // 99.
        super.setProgress(progress)
        val pValues = floatArrayOf(10F,20F,30F,40F,50F,60F,70F,99F)

        // Only the first matching branch runs. 99 or more stops the animation, any other positive
        // progress starts it, and zero or below stops it and resets the drawn value.
        when {
            progress >= 99F -> this.stopAnimation()
            progress > 0.1f -> this.startAnimation()
            progress < 0.1f -> {
                this.stopAnimation()
                this.destinationV = 0f
                this.progress = 0f
            }
        }

        // Runs after the when in every case, so it replaces the zero set above: input 0 leaves
        // destinationV at 10.
        this.destinationV = pValues.firstOrNull { progress < it}
            ?: progress.toFloat()
    }

}

/**
 * Called once per timer tick; from 0 toward a target of 10 progress becomes 0.1, then 0.199, and
 * so on, each step one hundredth of the remaining gap.
 */
private fun tick(progressbar: AnimatedCircleProgressbar) {
    progressbar.setProgress(progressbar.getProgress_2() + (progressbar.destinationV - progressbar.getProgress_2()) * 0.01f)
    // The min keeps progress from passing the target; when the target is below current progress,
    // e.g. 50 toward 10, it snaps straight to 10.
    progressbar.setProgress(min(progressbar.getProgress_2(), progressbar.destinationV))
    // Stops the timer once progress passes 99.5.
    if (progressbar.getProgress_2() > 99.5f) {
        progressbar.stopAnimation()
    }

    // Needed every tick because setProgress(Float) does not invalidate.
    progressbar.invalidate()
}
