/*
 * Draws a circular update indicator: a white filled disc of the configured radius, a full grey
 * ring, and a brand-coloured arc that starts at 12 o'clock and sweeps clockwise in proportion to
 * progress over max. onMeasure stores the centre point. The ring rectangles and the gradient are
 * lazy, so they capture that centre the first time they are read, which must come after onMeasure,
 * and they ignore later size changes. setProgress stores the value, fires finishCallBack with
 * false at 0 and true at 100, then invalidates so onDraw repaints.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.widget.ProgressBar
import com.lansaren.android.base.RsBase
import com.lansaren.android.dpToPxInt
import com.lansaren.dimensionplus.R

class DeviceUpdateProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    private val strokeWidth: Float
    private val radius: Float

    /**
     * Applied to the canvas in each onDraw so every circle and arc gets anti-aliasing and bitmap
     * filtering.
     */
    private val drawFilter =
        PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)


    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, com.lansaren.android.module.galois.R.styleable.GaloisCircleProgressbar, defStyleAttr, 0
        )
        // Reads the GaloisCircleProgressbar attribute at raw index 1, falling back to 62dp
        // converted to pixels.
        radius = typedArray.getDimension(
            1, 62.dpToPxInt().toFloat()
        )
        // Raw index 6 in the same styleable, defaulting to 6dp; it is shared by every stroked
        // paint below.
        strokeWidth = typedArray.getDimension(
            6, 6.dpToPxInt().toFloat()
        )
        typedArray.recycle()
    }

    // 白色圆心
    private val innerCirclePaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
        }
    }

    // 底部灰色圆环
    private val outerGreyRingPaint: Paint by lazy {
        Paint().apply {
            color =
                RsBase.instance.application.getColor(R.color.sys_color_layer_ter_light)
            strokeWidth = this@DeviceUpdateProgressBar.strokeWidth
            style = Paint.Style.STROKE
        }
    }

    /**
     * Uses the same colour and stroke width as the progress arc but no round cap; it paints the
     * start marker.
     */
    private val startHalfCirclePaint: Paint by lazy {
        Paint().apply {
            color =
                RsBase.instance.application.getColor(R.color.sys_color_btn_brand_highest_light)
            strokeWidth = this@DeviceUpdateProgressBar.strokeWidth
            style = Paint.Style.STROKE
        }
    }

    // 外面渐变圆环，角度根据进度来
    private val outerGradientRingPaint: Paint by lazy {
        Paint().apply {
            shader = sweepGradient
            strokeWidth = this@DeviceUpdateProgressBar.strokeWidth
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }

    private val rotateMatrix: Matrix = Matrix()
    private var progress = 0f
    private var centerX: Float = 0f
    private var centerY: Float = 0f

    /**
     * Both stops use the same colour, so the sweep renders as a solid brand colour; onDraw rotates
     * it before each use.
     */
    private val sweepGradient by lazy {
        SweepGradient(
            centerX,
            centerX,
            intArrayOf(
                RsBase.instance.application.getColor(R.color.sys_color_btn_brand_highest_light),
                RsBase.instance.application.getColor(R.color.sys_color_btn_brand_highest_light)
            ),
            floatArrayOf(0f, 1f)
        )
    }

    /**
     * Inset by half the stroke so the stroke stays inside the view, e.g. a 6px stroke on a 200px
     * view gives a rectangle from 3 to 197.
     */
    private val outerRingPosition: RectF by lazy {
        RectF(
            0f + strokeWidth / 2,
            0f + strokeWidth / 2,
            centerX * 2 - strokeWidth / 2,
            centerY * 2 - strokeWidth / 2
        )
    }

    /**
     * A tiny oval centred on the ring's top point, strokeWidth/128 across; stroked at full width
     * it shows as a dot about one stroke wide at 12 o'clock.
     */
    private val startHalfCirclePosition: RectF by lazy {
        RectF(
            centerX - strokeWidth / 256,
            0f + strokeWidth / 2,
            centerX + strokeWidth / 256,
            0f + strokeWidth / 2 + (strokeWidth / 128)

        )
    }

    /**
     * A null answer is dropped, so the callback runs only with a real true or false.
     */
    fun invokeFinishCallBack(answer: Boolean?) {
        answer?.let { finishCallBack?.invoke(it) }
    }


    var finishCallBack: ((Boolean) -> Unit)? = null

    override fun onDraw(canvas: Canvas) {
        canvas.drawFilter = drawFilter
//        原点坐标x、原点坐标y、半径、画笔
        canvas.drawCircle(
            centerX, centerY, radius, innerCirclePaint
        )
        //  绘制底部灰色圆环线
        canvas.drawArc(outerRingPosition, 0f, 360f, false, outerGreyRingPaint)
        // progress holds a whole number, so the arc and start dot are skipped only at 0 or below.
        if (progress < 0.2f) {
            return
        }
        // 绘制渐变圆弧
        val angle = (progress / max * 360).toFloat() // 角度，根据进度计算
        //位置旋转
        rotateMatrix.setRotate(
            -90f, centerX, centerY
        )

        sweepGradient.setLocalMatrix(rotateMatrix)

        outerGradientRingPaint.shader = sweepGradient

        canvas.drawArc(
            outerRingPosition, -90f, angle, false, outerGradientRingPaint
        ) // 从-90度开始绘制


        // Drawn last so the start dot sits on top of the arc.
        canvas.drawArc(startHalfCirclePosition, 90f, 360f, false, startHalfCirclePaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Centre comes from the spec sizes rather than the measured dimensions, so it follows the
        // size the parent offers.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        centerX = width / 2f
        centerY = height / 2f
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        this.progress = progress.toFloat()
        // The callbacks test the raw value 0 or 100, whatever max is set to.
        when (progress) {
            0 -> {
                invokeFinishCallBack(false)
            }

            100 -> {
                invokeFinishCallBack(true)
            }
        }
        invalidate()
    }

    var loading: Boolean = false
}
