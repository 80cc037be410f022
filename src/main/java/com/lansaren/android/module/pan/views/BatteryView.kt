/*
 * Draws a battery gauge: a battery outline bitmap stretched over the whole view, with a rounded
 * bar on top that fills from the bottom according to progress. Setting progress triggers a redraw,
 * and onDraw recomputes every rectangle from the current size.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap

import com.lansaren.android.module.pan.R

class BatteryView(context: Context, set: AttributeSet?) : View(context, set) {

    /**
     * Charge level, meant as 0..100; each assignment invalidates the view so onDraw runs again
     * with the new value.
     */
    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private lateinit var bitmap: Bitmap
    private var bitmapPaint: Paint = Paint()
    private var barPaint: Paint
    private lateinit var bitmapRect: Rect
    private var destRect: Rect
    private var margin: Float = 0f

    //高电量
    private var greenColor: Int

    //低电量
    private var redColor: Int

    private var batteryRect: RectF

    init {
        bitmap =
            ResourcesCompat.getDrawable(context.resources, R.drawable.pan_ic_battery, context.theme)!!
                .toBitmap()

        bitmapPaint.isAntiAlias = true

        // Source rectangle covers the whole bitmap, so drawBitmap scales it to fill destRect.
        bitmapRect = Rect(0, 0, bitmap.width, bitmap.height)

        destRect = Rect()

        greenColor = context.resources.getColor(R.color.rs_color_green)

        redColor = context.resources.getColor(R.color.rs_color_red)

        barPaint = Paint().apply {
            color = greenColor
            isAntiAlias = true
        }

        batteryRect = RectF()

        margin = resources.getDimension(R.dimen.rsdp2)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        destRect.left = 0
        destRect.top = 0
        destRect.right = width
        destRect.bottom = height
        // Margin is a sixth of the width and sets the bar's inset, its top gap and its corner
        // radius (half the margin).
        margin = width.div(6.0).toFloat()
        batteryRect.left = margin
        batteryRect.right = (width - margin)
        batteryRect.bottom = height - margin
        // The top moves between margin*2.3 (full) and height-margin (empty). Example: width 60 and
        // height 120 give margin 10, and progress 50 puts the top at 87*0.5+23 = 66.5, with the
        // bottom at 110.
        batteryRect.top =
            (height - (margin * 3.3F)) * ((100 - progress) / 100F) + (margin * 2.3F)
        // Below 20 both the bar and the outline switch to red; 20 and above uses green.
        if (progress < 20) {
            barPaint.color = redColor
            bitmap = ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.pan_ic_battery_red,
                context.theme
            )!!
                .toBitmap()
        } else {
            barPaint.color = greenColor
            bitmap =
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.pan_ic_battery_green,
                    context.theme
                )!!
                    .toBitmap()
        }
        // The outline is drawn first so the bar paints over it.
        canvas?.drawBitmap(bitmap, bitmapRect, destRect, bitmapPaint)
        canvas?.drawRoundRect(
            batteryRect,
            margin / 2F,
            margin / 2F,
            barPaint
        )
    }
}
