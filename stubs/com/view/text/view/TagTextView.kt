// Stand-in for ChinaLike TagTextView (com.github.ChinaLike:TagTextView, JitPack only, no registry serves it):
// a TextView that shows a text tag (rounded box with border) at a character position of its text.
package com.view.text.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.view.text.config.Align
import com.view.text.config.TagConfig

class TagTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /** Inserts the tag of [config] at config.position (clamped to the text). */
    fun addTag(config: TagConfig) {
        // The tag's type is ignored in this stub, so every tag is drawn as text in a box.
        // TagTextView itself draws an image for an IMAGE tag.
        val builder = SpannableStringBuilder(text)
        val at = config.position.coerceIn(0, builder.length)
        builder.insert(at, config.text)
        builder.setSpan(TagSpan(config), at, at + config.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = builder
    }

    private class TagSpan(private val config: TagConfig) : ReplacementSpan() {
        private fun textPaint(paint: Paint) = Paint(paint).apply {
            config.textSize?.let { textSize = it }
            color = config.textColor
        }

        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            return (textPaint(paint).measureText(config.text) + config.leftPadding + config.rightPadding + 2 * config.strokeWidth).toInt()
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val p = textPaint(paint)
            val fm = p.fontMetrics
            val height = fm.descent - fm.ascent + config.topPadding + config.bottomPadding
            val boxBottom = when (config.align) {
                Align.BASELINE -> y + fm.descent + config.bottomPadding
                Align.BOTTOM -> bottom.toFloat()
                Align.CENTER -> (top + bottom + height) / 2f
            }
            val rect = RectF(x, boxBottom - height, x + getSize(paint, text, start, end, null), boxBottom)
            val radius = config.radius ?: 0f
            val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = config.backgroundColor; style = Paint.Style.FILL }
            canvas.drawRoundRect(rect, radius, radius, fill)
            if (config.strokeWidth > 0) {
                val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = config.strokeColor; style = Paint.Style.STROKE; strokeWidth = config.strokeWidth.toFloat()
                }
                canvas.drawRoundRect(rect, radius, radius, stroke)
            }
            canvas.drawText(config.text, x + config.strokeWidth + config.leftPadding, boxBottom - config.bottomPadding - fm.descent, p)
        }
    }
}
