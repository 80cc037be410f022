/*
 * Draws a filled circle and, while hidden is false, an animated ring on top: a grey track, a fixed
 * quarter arc from the top, a start dot, and a moving dot trailed by a 90-degree gradient arc.
 * onMeasure sets the center and radius that onDraw and the lazy paints, gradient and oval read.
 * Each ring frame advances progressAngle by 6 degrees, so motion needs repeated invalidate()
 * calls.
 */
package com.lansaren.android.module.galois.views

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
import com.lansaren.android.module.galois.R
import java.util.Timer
import kotlin.math.cos
import kotlin.math.sin

/**
 * 底部进度条
 */
class ProgressbarBotton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    var radius = 0f

    var centerX = 0f
    var centerY = 0f

    /**
     * Degrees clockwise from the top; grows by 6 per ring frame and is never wrapped.
     */
    var progressAngle = 0


    fun hide() {
        hidden = true
    }


    /**
     * 渐变外圈的粗细
     */
    var ringWidth: Float = 0f

    /**
     * 外圈与边界的间距
     */
    var outerRingPadding: Float = 0f

    private val drawFilter = PaintFlagsDrawFilter(
        0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )

    /**
     * Starts true, so only the inner circle draws until a caller sets it false.
     */
    var hidden = true

    private val rotationMatrix = Matrix()

    private val progressDotPaint = Paint().apply {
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

    private val outerGreyRingPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#FF3A53D2")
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
     * Stops at 0 and 0.25 blend across exactly 90 degrees, matching the sweep of the gradient arc.
     */
    private val sweepGradient: SweepGradient by lazy {
        val shaderColors = intArrayOf(
            Color.parseColor("#4E4CFF"),
            Color.parseColor("#22E2FF")
        )
        SweepGradient(centerX, centerY, shaderColors, floatArrayOf(0f, 0.25f))
    }

    /**
     * Lazy like the ring paints, so it keeps the size read on first use and ignores later
     * remeasures.
     */
    private val outerGreyRingPosition: RectF by lazy {
        RectF(
            outerRingPadding,
            outerRingPadding,
            centerX * 2 - outerRingPadding,
            centerY * 2 - outerRingPadding
        )
    }

    /**
     * A cancelled Timer rejects new schedules with IllegalStateException, so reuse after detach
     * needs a new instance.
     */
    var timer: Timer = Timer()

     override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.cancel()
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.GaloisCircleProgressbar,
            defStyleAttr,
            0
        )
        ringWidth =
            typedArray.getDimension(R.styleable.GaloisCircleProgressbar_cp_ringWidth, 12f)
        outerRingPadding =
            typedArray.getDimension(R.styleable.GaloisCircleProgressbar_cp_outerRingPadding, 12f)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawFilter = drawFilter

        canvas.drawCircle(centerX, centerY, radius, innerCirclePaint)

        if (hidden) return

        canvas.drawArc(outerGreyRingPosition, 0f, 360f, false, outerGreyRingPaint)

        canvas.drawArc(outerGreyRingPosition, -90f, 90f, false, outerRingPaint)

        val stopRad = Math.toRadians(-90.0f.toDouble()).toFloat()
        canvas.drawCircle(
            centerX + (centerX - outerRingPadding) * cos(stopRad),
            centerY + (centerY - outerRingPadding) * sin(stopRad),
            ringWidth / 2f, startDotPaint
        )

        // 绘制一个移动的圆点
        val status = progressAngle
        // Subtracting 90 makes 0 point up; progressAngle 90 gives 0 radians, which is the right
        // edge of the oval.
        val rad = Math.toRadians((status - 90.0f).toDouble()).toFloat()
        val x = centerX + (centerX - outerRingPadding) * cos(rad)
        val y = centerY + (centerY - outerRingPadding) * sin(rad)

        canvas.drawCircle(x, y, ringWidth / 2f, progressDotPaint)

        // 渐变弧的起始角度，渐变弧长90度，终点落在移动圆点上
        val gradientEnd = status + -90f - 90

        // Rotating the gradient to the arc's start puts its end color under the moving dot;
        // progressAngle 30 gives an arc from -150 to -60.
        rotationMatrix.setRotate(gradientEnd, centerX, centerY)
        sweepGradient.setLocalMatrix(rotationMatrix)
        outerGradientRingPaint.shader = sweepGradient

        canvas.drawArc(outerGreyRingPosition, gradientEnd, 90f, false, outerGradientRingPaint)

        // 进度未满90度时，用灰色覆盖-180到-90度的区间
        if (status < 90) {
            // Hides gradient that lies counter-clockwise of the top: at progressAngle 30 it covers
            // -150 to -90, leaving -90 to -60. Only the first 15 ring frames qualify.
            canvas.drawArc(outerGreyRingPosition, -180f, 90f, false, outerGreyRingPaint)
        }

        progressAngle += 6
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Radius uses only the width, so a non-square view still draws a circle as wide as the
        // view.
        centerX = (width / 2.toFloat())
        centerY = (height / 2.toFloat())
        radius = centerX
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != VISIBLE) {
            hide()
        }
    }

    /**
     * Ignores progress values; position comes only from progressAngle.
     */
    override fun setProgress(progress: Int) {

    }

    override fun setAlpha(value: Float) {
        super.setAlpha(value)
        // Maps 0..1 to 0..255 for the inner circle, so 0.5 gives 127.
        innerCirclePaint.alpha = (value * 0xFF).toInt()
    }
}
