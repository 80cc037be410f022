/*
 * Draws a rounded button whose look follows an UpdateState. updateForState sets the state and
 * picks the label. updateProgress stores a value clamped to 0–100. Every setter invalidates the
 * view, so onDraw repaints. In the two downloading states, onDraw paints a track and then a
 * brand-coloured rounded fill clipped to the progress fraction. All other states get one solid
 * brand fill with centred white text.
 */
package com.lansaren.dimensionplus.update

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.lansaren.dimensionplus.R

class UpdateButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    // 定义画笔
    private val idlePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private val progressPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = context.getColor(R.color.sys_color_btn_brand_highest_light) // 主色
    }

    private val trackPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = context.getColor(R.color.sys_color_font_blue_blue_3_highest_light) // 轨道颜色
    }

    private val textPaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        color = Color.WHITE // 文字颜色
        textSize = 16 * context.resources.displayMetrics.scaledDensity
        typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * This is the label drawn; updateForState replaces it, and the setter's invalidate makes the
     * new text appear on the next draw.
     */
    private var buttonText: String = context.getString(R.string.early_access)
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Setting state directly changes only the drawing mode, not the label; updateForState changes
     * both.
     */
    var state: UpdateState = UpdateState.FORCE_NORMAL
        set(value) {
            field = value
            invalidate()
        }


    // 圆角半径
    private var cornerRadius: Float = 21 * context.resources.displayMetrics.density
        set(value) {
            field = value
            invalidate()
        }


    // 矩形绘制区域
    private val fullRect = RectF()
    private val progressRect = RectF()

    // 下载进度（0-100）
    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped, so -5 becomes 0 and 150 becomes 100.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    // 更新下载进度
    fun updateProgress(downloadProgress: Int) {
        progress = downloadProgress
    }

    fun updateForState(state: UpdateState) {
        this.state = state

        buttonText =
            when (state) {
                UpdateState.FORCE_DOWNLOAD -> context.getString(R.string.downloading) ?: "下载中..."
                UpdateState.UN_FORCE_DOWNLOAD -> context.getString(R.string.cancel_Download) ?: "取消下载"
                UpdateState.UN_FORCE_NORMAL,
                UpdateState.FORCE_NORMAL,
                UpdateState.DOWNLOAD_FAILED,
                -> context.getString(R.string.early_access) ?: "抢先体验"
                UpdateState.DOWNLOAD_COMPLETE -> context.getString(R.string.install_now) ?: "立即安装"
            }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width.toFloat()
        val height = height.toFloat()

        // 绘制背景轨道
        fullRect.set(0f, 0f, width, height)

        when (state) {
            UpdateState.FORCE_DOWNLOAD,
            UpdateState.UN_FORCE_DOWNLOAD,
            -> {
                // Paint colours are set again on every draw, so the theme's current values are
                // used.
                trackPaint.color = context.getColor(R.color.sys_color_font_blue_blue_3_highest_light) // 轨道颜色
                canvas.drawRoundRect(fullRect, cornerRadius, cornerRadius, trackPaint)

                // 绘制下载进度
                val progressWidth = progress * width / 100f
                // The fill width is progress*width/100, so progress 40 on a 300px view fills
                // 120px.
                progressRect.set(0f, 0f, progressWidth, height)
                progressPaint.color = context.getColor(R.color.sys_color_btn_brand_highest_light) // 主色
                canvas.apply {
                    save()
                    // Clipping the full rounded shape keeps the left corners rounded and gives a
                    // straight edge where the fill ends.
                    clipRect(progressRect)
                    drawRoundRect(fullRect, cornerRadius, cornerRadius, progressPaint)
                    restore()
                }

                // 绘制文字
                val textY = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
                textPaint.color = Color.WHITE // 文字颜色
                canvas.drawText(buttonText, width / 2, textY, textPaint)
            }


            else -> {
                idlePaint.color = context.getColor(R.color.sys_color_btn_brand_highest_light)
                canvas.drawRoundRect(fullRect, cornerRadius, cornerRadius, idlePaint)
                // 绘制文字
                val textY = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
                textPaint.color = Color.WHITE // 文字颜色
                canvas.drawText(buttonText, width / 2, textY, textPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The wanted size is only the minimum plus padding; resolveSize uses this with
        // wrap_content, keeps exact sizes and caps it at AT_MOST limits.
        val desiredWidth = suggestedMinimumWidth + paddingLeft + paddingRight
        val desiredHeight = suggestedMinimumHeight + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec))
    }

    companion object {
    }
}
