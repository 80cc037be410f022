/*
 * A ProgressBar that draws a gradient disc with a percentage label inside a grey ring, and over
 * the ring a progress arc with a dot at each end and a gradient tail. setProgress picks a step
 * destination and starts a Timer whose task posts to the main thread every 60 ms, moving the float
 * progress part of the way toward destinationV and invalidating. The centre comes from onMeasure
 * and the sizes from styled attributes read in init. The lazy paints, gradients and ring rectangle
 * capture those values on first use in onDraw and keep them afterwards. stopTimer clears
 * destinationV and loading, so detach saves and restores destinationV to let a later attach resume
 * easing.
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

class CircleProgressbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {
    private val drawFilter = PaintFlagsDrawFilter(
        0, Paint.ANTI_ALIAS_FLAG
                or Paint.FILTER_BITMAP_FLAG
    )

    private var centerX = 0f
    private var centerY = 0f

    private var innerCircleRadius: Float = 0f

    private var textSize: Float = 0f

    private var ringWidth: Float = 0f

    private var outerRingPadding: Float = 0f

    /**
     * The value actually drawn; it trails destinationV and is compared against 0.2 and 99.5 here,
     * while the sweep angle divides it by max.
     */
    var progress = 0f

    private val outerGreyRingPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#FF696C70")
            strokeWidth = ringWidth
            style = Paint.Style.STROKE

        }
    }

    private val outerRingPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#4E4CFF")
            strokeWidth = ringWidth
            style = Paint.Style.STROKE
        }
    }
    private val outerGradientRingPaint: Paint by lazy {
        Paint().apply {
            shader = sweepGradient
            strokeWidth = ringWidth
            style = Paint.Style.STROKE
        }
    }

    /**
     * Blends from the first colour at angle 0 to the second at a quarter turn; onDraw rotates it
     * so that quarter lies under the tail arc.
     */
    private val sweepGradient by lazy {
        SweepGradient(
            centerX, centerY,
            intArrayOf(Color.parseColor("#4E4CFF"), Color.parseColor("#22E2FF")),
            floatArrayOf(0f, 0.25f)
        )
    }
    private val matrix = Matrix()

    private val endDotPaint: Paint = Paint().apply {
        color = Color.parseColor("#22E2FF")
        style = Paint.Style.FILL
    }

    private val startDotPaint: Paint = Paint().apply {
        color = Color.parseColor("#4E4CFF")
        style = Paint.Style.FILL
    }

    var timer: Timer? = null

    var task: TimerTask? = null

    var destinationV = 0f

    /**
     * The blend runs diagonally from lower left to upper right, between points at 0.7 of the disc
     * radius.
     */
    private val innerCirclePaint: Paint by lazy {
        Paint().apply {
            shader = LinearGradient(
                centerX - innerCircleRadius * 0.7f, centerY + innerCircleRadius * 0.7f,
                centerX + innerCircleRadius * 0.7f, centerY - innerCircleRadius * 0.7f,
                Color.parseColor("#FF6250FF"), Color.parseColor("#FF3D8EFF"), Shader.TileMode.MIRROR
            )
        }
    }

    private val innerTextPaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            textSize = this@CircleProgressbar.textSize
            textAlign = Paint.Align.CENTER
        }
    }
    /**
     * The ring oval is inset by outerRingPadding from the view bounds, and the stroke is centred
     * on its edge.
     */
    private val outerGreyRingPosition: RectF by lazy {
        RectF(
            0f + outerRingPadding,
            0f + outerRingPadding,
            centerX * 2f - outerRingPadding,
            centerY * 2f - outerRingPadding
        )
    }

    fun startTimer() {
        // Repeated setProgress calls while easing keep the running task instead of restarting it.
        if (loading) {
            return
        }

        if (timer != null || task != null) {
            stopTimer()
        }

        task = object : TimerTask() {
            override fun run() {
                // Eases the shown progress towards the destination on the main thread
                Executor.postToMain {
                    // Each tick closes 1% of the remaining gap: from 0 toward 10 the first tick
                    // gives 0.1, then 0.199. The min keeps progress from passing the destination
                    // when the destination drops.
                    progress += (destinationV - progress) * 0.01f
                    progress = min(progress, destinationV)

                    if (progress > 99.5f) {
                        stopTimer()
                    }
                    invalidate()
                }
            }
        }
        timer = Timer()
        // Runs at once, then every 60 ms on the Timer thread, which is why the work is posted to
        // main.
        timer?.schedule(task, 0, 60)
        loading = true
    }

    var loading = false
    private fun stopTimer() {
        task?.cancel()
        task = null
        timer?.cancel()
        timer?.purge()
        timer = null
        // Clearing the destination and loading lets the next startTimer run from scratch.
        destinationV = 0f

        loading = false
    }


    init {
        val attributes = context.obtainStyledAttributes(
            attrs, R.styleable.GaloisCircleProgressbar, defStyleAttr, 0
        )
        // getDimension returns pixels, and its defaults are raw pixel values.
        innerCircleRadius =
            attributes.getDimension(R.styleable.GaloisCircleProgressbar_cp_innerCircleRadius, 24f)
        textSize =
            attributes.getDimension(R.styleable.GaloisCircleProgressbar_cp_textSize, 12f)
        ringWidth =
            attributes.getDimension(R.styleable.GaloisCircleProgressbar_cp_ringWidth, 12f)
        outerRingPadding =
            attributes.getDimension(R.styleable.GaloisCircleProgressbar_cp_outerRingPadding, 12f)

        attributes.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.setDrawFilter(drawFilter)

        canvas.drawCircle(
            centerX,
            centerY,
            innerCircleRadius,
            innerCirclePaint
        )
        canvas.drawArc(
            outerGreyRingPosition,
            0f,
            360f,
            false,
            outerGreyRingPaint
        )

        // Near zero, only the disc and the empty ring are drawn.
        if (progress < 0.2f) {
            return
        }

        canvas.drawText(
            "${progress.toInt()}%",
            centerX,
            centerY + textSize / 3,
            innerTextPaint
        )
        // With progress 25 and max 100 this is 90, so the arc runs clockwise from the top (-90) to
        // the right (0).
        val sweepAngle: Float = progress / max * 360
        canvas.drawArc(
            outerGreyRingPosition,
            -90f,
            sweepAngle,
            false,
            outerRingPaint
        )

        val startDotRadian = Math.toRadians((-90f).toDouble()).toFloat()
        // Separate x and y radii follow the oval, so the dot sits on the ring at the top.
        canvas.drawCircle(
            centerX + (centerX - outerRingPadding) * cos(startDotRadian),
            centerY + (centerY - outerRingPadding) * sin(startDotRadian),
            ringWidth / 2,
            startDotPaint
        )

        // The end dot sits at the arc's end angle; a sweep of 90 gives 0 radians, the rightmost
        // point.
        val endDotRadian = Math.toRadians(sweepAngle.toDouble() - 90f).toFloat()
        canvas.drawCircle(
            centerX + (centerX - outerRingPadding) * cos(endDotRadian),
            centerY + (centerY - outerRingPadding) * sin(endDotRadian),
            ringWidth / 2,
            endDotPaint
        )

        // This equals sweepAngle minus 180, the start of the quarter ending at the arc end. With a
        // sweep of 90 it is -90, so the tail covers -90 to 0 and the rotated gradient finishes in
        // the end dot colour.
        val endArc = (-90f + sweepAngle) - 90f
        matrix.setRotate(endArc, centerX, centerY)

        sweepGradient.setLocalMatrix(matrix)
        outerGradientRingPaint.shader = sweepGradient

        canvas.drawArc(
            outerGreyRingPosition,
            endArc,
            90f,
            false,
            outerGradientRingPaint
        )

        // For short sweeps the tail starts left of the top. A sweep of 45 gives a tail from -135
        // to -45, and grey is repainted over -180 to -90 to hide the part before the start.
        if (sweepAngle < 90) {
            canvas.drawArc(
                outerGreyRingPosition,
                -180f,
                90f,
                false,
                outerGreyRingPaint
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The centre uses the spec sizes, not the dimensions super chose.
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        centerX = measuredWidth / 2f
        centerY = measuredHeight / 2f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes easing towards a destination kept from a previous detach.
        if (destinationV > 0f) {
            startTimer()
        }
    }

    override fun onDetachedFromWindow() {
        // stopTimer zeroes destinationV, so it is saved and restored here for onAttachedToWindow.
        val destination = destinationV
        stopTimer()
        destinationV = destination
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any state other than VISIBLE (0) stops easing and drops the destination.
        if (visibility != 0) {
            stopTimer()
        }
    }


    // The destination is the first step above the given progress, or the progress itself
    override fun setProgress(progress: Int) {
        super.setProgress(progress)

        // Progress 35 targets 40, 99 targets 99 (not below 99), and 100 targets 100.
        val splits = floatArrayOf(10f, 20f, 30f, 40f, 50f, 60f, 70f, 99f)
        val f = progress.toFloat()

        if (f > 0.1f) {
            startTimer()
        } else if (f >= 99f) {
            stopTimer()
        } else if (f < 0.1f) {
            stopTimer()
            destinationV = 0f
            this.progress = 0f
        }

        // Set after startTimer, but the task only reads it inside the posted block.
        destinationV = splits.find { f < it } ?: f
    }

}
