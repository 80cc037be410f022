/*
 * An image view that draws four thin white lines, splitting into thirds the band its drawable
 * fills when scaled to the view's width. While attached, it listens for global layouts and copies
 * the drawable's intrinsic size; until that size is nonzero, nothing is drawn over the image.
 * setLinesVisible does not invalidate, so a change only shows on the next redraw.
 */
package com.lansaren.android.module.poincare.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView

internal class CloseUpPreviewView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?) :
    AppCompatImageView(context, attributeSet), ViewTreeObserver.OnGlobalLayoutListener {

    val paint = Paint()

    init {
        paint.color = Color.parseColor("#FFFFFF")
        paint.strokeWidth = 0.5f
    }

    var intrinsicWidth: Int = 0

    var intrinsicHeight: Int = 0

    private var linesVisible: Boolean = true

    fun setLinesVisible(linesVisible: Boolean) {
        this.linesVisible = linesVisible
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (intrinsicWidth != 0 && intrinsicHeight != 0 && width != 0 && height != 0) {
            if (linesVisible) {
                // diplayHeightHalf holds the drawable's height scaled to the view width: a
                // 1000x750 drawable in a 500x600 view gives rate 2, height 375 and top 112.5, so
                // the horizontal lines fall at 237.5 and 362.5.
                val displayRate = intrinsicWidth.toFloat() / width
                val diplayHeightHalf = intrinsicHeight / displayRate
                val top = (height / 2).toFloat() - diplayHeightHalf / 2f
                val bottom = diplayHeightHalf + top
                canvas?.drawLine(0f, top + diplayHeightHalf / 3, width.toFloat(), top + diplayHeightHalf / 3, paint)
                canvas?.drawLine(0f, top + diplayHeightHalf / 3 * 2, width.toFloat(), top + diplayHeightHalf / 3 * 2, paint)
                // Integer division applies here: width 500 puts the vertical lines at 166 and 332.
                canvas?.drawLine((width / 3).toFloat(), top, (width / 3).toFloat(), bottom, paint)
                canvas?.drawLine((width / 3 * 2).toFloat(), top, (width / 3 * 2).toFloat(), bottom, paint)
            }
        }
    }

    override fun onGlobalLayout() {
        // The sizes are copied only when there is a drawable and the view has a size, and this
        // does not invalidate.
        drawable?.let {
            if (width != 0 && height != 0) {
                intrinsicWidth = it.intrinsicWidth
                intrinsicHeight = it.intrinsicHeight
            }
        }
    }
}
