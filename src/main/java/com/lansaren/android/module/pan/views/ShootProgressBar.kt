/*
 * Draws a filled inner circle and, while shown, a turning ring: a grey track, a fixed quarter arc
 * from the top, and a 90° blue-to-cyan gradient arc with a fixed dot at the top and a moving dot
 * at its head. The arc's place comes from progressAngle, which onDraw advances by 6° per unpaused
 * draw. Becoming visible starts a Timer whose RedrawTask invalidates the view every 60 ms, so one
 * turn takes about 3.6 s. Sizes come from onMeasure and the ringWidth and outerRingPadding
 * attributes.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import com.lansaren.android.module.pan.R
import java.util.Timer
import kotlin.math.cos
import kotlin.math.sin

class ShootProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {
    /**
     * Lazy so the stroke width is read after init has loaded ringWidth, not the 0f it holds while
     * field initializers run.
     */
    private val outerGreyRingPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#FF3A53D2")
            strokeWidth = ringWidth
            style = Paint.Style.STROKE
        }
    }
    private val outerRingPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#4E4CFF")
            strokeWidth = ringWidth
            style = Paint.Style.STROKE
        }
    }
    private val outerGradientRingPaint by lazy {
        Paint().apply {
            shader = sweepGradient
            strokeWidth = ringWidth
            style = Paint.Style.STROKE
        }
    }
    /**
     * Built on first use in onDraw from the center of the latest measure; its colors span the
     * first quarter turn (0 to 0.25), matching the 90° arc.
     */
    private val sweepGradient by lazy {
        SweepGradient(
            centerX, centerX, intArrayOf(
                Color.parseColor("#4E4CFF"),
                Color.parseColor("#22E2FF")
            ), floatArrayOf(0f, 0.25f)
        )
    }
    private val rotationMatrix = Matrix()
    private val endDotPaint = Paint().apply {
        color = Color.parseColor("#22E2FF")
        style = Paint.Style.FILL
    }
    private val startDotPaint = Paint().apply {
        color = Color.parseColor("#4E4CFF")
        style = Paint.Style.FILL
    }
    private val innerCirclePaint by lazy {
        Paint().apply {
            setARGB(0xFF, 0x21, 0x6D, 0xFF)
        }
    }
    private var outerRingPadding = 0f
    /**
     * Inset by outerRingPadding so the stroke centerline lies where the dots are drawn; e.g. width
     * 200, padding 12 gives 12..188, ring radius 88. Built once, so later size changes don't move
     * it.
     */
    private val outerGreyRingPosition by lazy {
        RectF(
            outerRingPadding,
            outerRingPadding,
            centerX * 2 - outerRingPadding,
            centerY * 2 - outerRingPadding
        )
    }
    private var ringWidth = 0f
    private val paintFilter = PaintFlagsDrawFilter(
        0,
        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )
    private var radius = 0f
    private var progressAngle = 0
    private var paused = true


    /**
     * Ignores every value passed in; the ring moves only through progressAngle.
     */
    override fun setProgress(progress: Int) {}
    fun pause() {
        paused = true
    }

    /**
     * Replaced, not rescheduled, each time the view is shown; cancelled only on detach.
     */
    private var timer = Timer()

    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.CircleProgressbar, defStyleAttr, 0
        )
        ringWidth = a.getDimension(R.styleable.CircleProgressbar_ringWidth, 12f)
        outerRingPadding = a.getDimension(R.styleable.CircleProgressbar_outerRingPadding, 12f)
        a.recycle()
        paused = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        // The paints have no anti-alias flag, so this filter adds anti-aliasing and bitmap
        // filtering to every draw.
        canvas.drawFilter = paintFilter
        canvas.drawCircle(centerX, centerY, radius, innerCirclePaint)
        // While paused only the inner circle is drawn and progressAngle stays put.
        if (paused) return
        canvas.drawArc(outerGreyRingPosition, 0f, 360f, false, outerGreyRingPaint)
        canvas.drawArc(outerGreyRingPosition, -180 + 90f, 90.0f, false, outerRingPaint)
        // 小圆点
        canvas.drawCircle(
            centerX + (centerX - outerRingPadding) * cos(Math.toRadians(0 - 90.0).toFloat()),
            centerY + (centerY - outerRingPadding) * sin(Math.toRadians(0 - 90.0).toFloat()),
            ringWidth / 2,
            startDotPaint
        )
        // Head dot at progressAngle clockwise from the top; e.g. 90 puts it at 3 o'clock.
        canvas.drawCircle(
            centerX + (centerX - outerRingPadding) * cos(
                Math.toRadians(progressAngle - 90.0).toFloat()
            ),
            centerY + (centerY - outerRingPadding) * sin(
                Math.toRadians(progressAngle - 90.0).toFloat()
            ),
            ringWidth / 2,
            endDotPaint
        )
        // 渐变色
        val rotate = progressAngle + -90 - 90f
        // rotate is the arc's tail, so the arc ends at the head dot: progressAngle 30 gives an arc
        // from -150° to -60°. Turning the gradient by the same angle puts blue at the tail and
        // cyan at the head.
        rotationMatrix.setRotate(rotate, centerX, centerY)
        sweepGradient.setLocalMatrix(rotationMatrix)
        outerGradientRingPaint.shader = sweepGradient
        canvas.drawArc(outerGreyRingPosition, rotate, 90f, false, outerGradientRingPaint)
        // Early in the first turn the tail reaches back past the top; this grey quarter from 9
        // o'clock to the top paints over it.
        if (progressAngle < 90) {
            canvas.drawArc(outerGreyRingPosition, -180f, 90f, false, outerGreyRingPaint)
        }
        // Never reset or wrapped; angles repeat every 360°, so only the check above is limited to
        // the first turn.
        progressAngle += 6
    }

    private var centerX = 0f
    private var centerY = 0f
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        centerX = width / 2f
        centerY = height / 2f
        // Radius is half the width from the spec; e.g. 200×200 gives center (100,100), radius 100.
        radius = centerX
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Hiding leaves the timer running and progressAngle unchanged, so showing again resumes
        // from the same angle.
        if (visibility != VISIBLE) {
            pause()
        } else {
            // Shown: drawing resumes, redrawn by a new timer, since a cancelled one cannot be
            // scheduled again.
            paused = false
            timer.cancel()
            timer = Timer().apply { schedule(RedrawTask().also { it.progressBar = this@ShootProgressBar }, 0, 60) }
        }
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        // Inner circle follows the view's alpha; e.g. 0.5 gives 127.
        innerCirclePaint.alpha = (alpha * 255).toInt()
    }
}
