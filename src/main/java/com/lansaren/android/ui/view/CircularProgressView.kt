/*
 * Custom View that draws a background ring, a progress arc that starts at the top and runs
 * clockwise, and the whole percentage as text in the centre. XML attributes give the initial
 * values, and each setter stores its value and calls invalidate to redraw. One shared Paint is set
 * up again for every shape in onDraw.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.ui.R

class CircularProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * onDraw sets the colour, style and width before each use. strokeCap stays ROUND once set,
     * which affects strokes only.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcBounds = RectF()

    private var ringWidth = 20f
    private var ringColor = Color.LTGRAY
    private var progressColor = Color.BLUE
    private var textSize = 40f
    private var textColor = Color.BLACK
    private var progress = 0f

    /**
     * Each attribute falls back to the field's initial value. recycle runs in finally, so the
     * TypedArray is released even if a read throws. Progress read from XML is not clamped here.
     */
    init {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.RsCircularProgressView,
            0, 0
        )
        try {
            ringWidth = a.getDimension(R.styleable.RsCircularProgressView_rcp_ringWidth, ringWidth)
            ringColor = a.getColor(R.styleable.RsCircularProgressView_rcp_ringColor, ringColor)
            progressColor =
                a.getColor(R.styleable.RsCircularProgressView_rcp_progressColor, progressColor)
            textSize = a.getDimension(R.styleable.RsCircularProgressView_rcp_textSize, textSize)
            textColor = a.getColor(R.styleable.RsCircularProgressView_rcp_textColor, textColor)
            progress = a.getFloat(R.styleable.RsCircularProgressView_rcp_progress, progress)
        } finally {
            a.recycle()
        }
    }

    fun setProgress(progress: Float) {
        // For example, 120 becomes 100 and -5 becomes 0.
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    fun setProgressColor(color: Int) {
        this.progressColor = color
        invalidate()
    }

    fun setRingColor(color: Int) {
        this.ringColor = color
        invalidate()
    }

    fun setRingWidth(width: Float) {
        this.ringWidth = width
        invalidate()
    }

    fun setTextColor(color: Int) {
        this.textColor = color
        invalidate()
    }

    fun setTextSize(size: Float) {
        this.textSize = size
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        val centerX = width / 2f
        val centerY = height / 2f

        // Half the ring width is subtracted so the stroke stays inside the view. For a 200 by 300
        // view with a ring width of 20 the radius is 100 - 10 = 90.
        val radius = (width.coerceAtMost(height) / 2f) - ringWidth / 2f

        // 绘制背景环
        paint.color = ringColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ringWidth
        canvas.drawCircle(centerX, centerY, radius, paint)

        // 绘制进度环
        paint.color = progressColor
        paint.strokeCap = Paint.Cap.ROUND
        arcBounds.set(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius
        )
        // A progress of 25 gives a sweep of 90 degrees. The start angle -90 is the top of the
        // circle, and a positive sweep runs clockwise.
        val sweepAngle = 360 * (progress / 100f)
        canvas.drawArc(arcBounds, -90f, sweepAngle, false, paint)

        // 绘制文本
        paint.style = Paint.Style.FILL
        paint.textSize = textSize
        paint.color = textColor
        paint.isFakeBoldText = true
        // toInt truncates, so 99.9 shows as "99%".
        val text = "${progress.toInt()}%"
        val textBounds = Rect()
        paint.getTextBounds(text, 0, text.length, textBounds)
        // x is moved left by half the measured width to centre the text. The baseline is moved
        // down by half the glyph bounds height so the text sits about centred vertically.
        val textX = centerX - paint.measureText(text) / 2f
        val textY = centerY + textBounds.height() / 2f
        canvas.drawText(text, textX, textY, paint)
    }
}
