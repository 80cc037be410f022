/*
 * Horizontal progress bar drawn as two rounded rectangles: a full-width track and, over it, a part
 * whose width is the progress percentage of the track. The track is a band lineWidth tall, centred
 * vertically, set in onSizeChanged. onDraw narrows its right edge for the progress part and then
 * restores it to the view width. Setters clamp progress, keep the paints in step with the colours
 * and invalidate.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.ui.R

class RsUiProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 进度
    var progress: Int = 0
        set(value) {
            // Clamped so the drawn fraction stays within the track: 150 becomes 100 and -5 becomes
            // 0.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    // 进度条的线宽
    var lineWidth: Int = 10
        set(value) {
            field = value
            invalidate()
        }

    // 进度条的背景色
    var progressBackgroundColor: Int = Color.parseColor("#FFCCCCCC")
        set(value) {
            field = value
            // onDraw reads the paints, not this field, so the paint must be updated here.
            backgroundPaint.color = progressBackgroundColor
            invalidate()
        }

    // 进度条的进度色
    var progressColor: Int = Color.parseColor("#FF0000FF")
        set(value) {
            field = value
            // Same as the background colour: the paint is what onDraw uses.
            progressPaint.color = progressColor
            invalidate()
        }

    // 背景画笔
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = progressBackgroundColor
        style = Paint.Style.FILL
    }

    // 进度画笔
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = progressColor
        style = Paint.Style.FILL
    }

    // 绘制区域
    private val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat() - lineWidth)

    /**
     * The assignments below run through the property setters, which touch the paints, so the
     * paints must be declared above this block. Height is still 0 here, so the bounds adjustment
     * at the end is provisional until onSizeChanged sets real bounds.
     */
    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RsCustomView)
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.RsCustomView_rsLineWidth, lineWidth)
        progressBackgroundColor = typedArray.getColor(R.styleable.RsCustomView_rsCustomBackgroundColor, progressBackgroundColor)
        progressColor = typedArray.getColor(R.styleable.RsCustomView_rsProgressColor, progressColor)
        progress = typedArray.getInteger(R.styleable.RsCustomView_rsProgress, progress)
        typedArray.recycle()

        // 初始化绘制区域
        bounds.apply { bottom = height.toFloat() - lineWidth }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制背景
        canvas.drawRoundRect(bounds, lineWidth / 2f, lineWidth / 2f, backgroundPaint)

        // 绘制进度
        bounds.right = bounds.left + bounds.width() * progress / 100
        // Corner radius is half the band height, so both ends are fully round. Before this call
        // the right edge was shortened: width 200 and progress 30 give right = 0 + 200 * 30 / 100
        // = 60, and the float width keeps the fraction.
        canvas.drawRoundRect(bounds, lineWidth / 2f, lineWidth / 2f, progressPaint)

        // 重置绘制区域
        bounds.right = width.toFloat()
    }

    /**
     * Centres a band lineWidth tall: a height of 40 with lineWidth 10 gives top 15 and bottom 25.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 更新绘制区域
        bounds.set(
            0f,
            (h.toFloat() - lineWidth) / 2f,
            w.toFloat(),
            (h.toFloat() + lineWidth) / 2f
        )
    }
}
