/*
 * Draws a battery gauge: one of three battery bitmaps stretched over the whole view, with a
 * rounded bar on top whose length follows progress. Setting progress invalidates the view, and
 * onDraw then picks the bitmap and the bar colour from the same cut-offs, so the two always match.
 * contentMargin, read from XML attributes, sets every inset of the bar and its corner radius.
 */
package com.lansaren.android.module.poincare.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.lansaren.android.module.poincare.R

internal class BatteryView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    private lateinit var greenBitmap: Bitmap

    private lateinit var yellowBitmap: Bitmap

    private lateinit var redBitmap: Bitmap

    private lateinit var currentBitmap: Bitmap

    private val bitmapPaint = Paint()

    private lateinit var srcRect: Rect

    private val destRect = Rect()

    private val highColor = Color.parseColor("#00E498")

    private val lowColor = Color.parseColor("#FF5959")

    private val midColor = Color.parseColor("#F58300")

    private val fillPaint = Paint()
    private val barRect = RectF()

    private var contentMargin: Float = 0f

    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    init {
        greenBitmap = ResourcesCompat.getDrawable(context.resources, R.drawable.poincare_ic_battery_green, context.theme)!!.toBitmap()
        yellowBitmap = ResourcesCompat.getDrawable(context.resources, R.drawable.poincare_ic_battery_yellow, context.theme)!!.toBitmap()
        redBitmap = ResourcesCompat.getDrawable(context.resources, R.drawable.poincare_ic_battery_red, context.theme)!!.toBitmap()
        currentBitmap = greenBitmap
        bitmapPaint.isAntiAlias = true
        // The green bitmap's full bounds are the source rectangle for whichever of the three
        // bitmaps is drawn.
        srcRect = Rect(0, 0, greenBitmap.width, greenBitmap.height)
        fillPaint.color = highColor
        fillPaint.isAntiAlias = true

        context.obtainStyledAttributes(attributeSet, R.styleable.PoincareBatteryView).apply {
            progress = getInt(R.styleable.PoincareBatteryView_pbv_progress, 0)
            // Without the attribute the margin defaults to 1.5 times the pd1 dimension.
            contentMargin = getDimension(R.styleable.PoincareBatteryView_pbv_content_margin, resources.getDimension(R.dimen.pd1) * 1.5f)
            recycle()
        }
    }

    /**
     * 20 or below gives lowColor, 21 to 50 gives midColor, and anything above 50 gives highColor;
     * zero and negative values fall in the low band.
     */
    private fun getColor(progress: Int): Int {
        return when {
            progress <= 20 -> {
                lowColor
            }
            progress <= 50 -> {
                midColor
            }
            else -> {
                highColor
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        destRect.left = 0
        destRect.top = 0
        destRect.right = width
        destRect.bottom = height
        barRect.left = contentMargin * 2f
        // The track runs from 2 margins in from the left to 3.8 margins short of the right edge;
        // with width 200, margin 10 and progress 50, the right edge is (200 - 38 - 20) * 0.5 + 20
        // = 91.
        barRect.right = ((width - contentMargin * 3.8f) - contentMargin * 2f) * (progress / 100f) + contentMargin * 2f
        barRect.bottom = height - contentMargin * 2f
        barRect.top = contentMargin * 2f
        // These are the same cut-offs as getColor, so progress 35 gives the yellow bitmap together
        // with midColor.
        currentBitmap = when {
            progress <= 20 -> {
                redBitmap
            }
            progress <= 50 -> {
                yellowBitmap
            }
            else -> {
                greenBitmap
            }
        }
        fillPaint.color = getColor(progress)
        // The bitmap is drawn first so the bar is painted over it.
        canvas?.drawBitmap(currentBitmap, srcRect, destRect, bitmapPaint)
        canvas?.drawRoundRect(barRect, contentMargin, contentMargin, fillPaint)
    }
}
