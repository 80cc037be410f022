/*
 * Draws a battery icon stretched over the whole view, plus a rounded bar inside it whose height
 * grows upward from the bottom as progress rises. Setting progress redraws the view. The bar is
 * green at 20 and above and red below 20.
 */
package com.lansaren.android.module.galois.views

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
import com.lansaren.android.module.galois.R

class BatteryView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

	/**
	 * Decoded once at construction; the non-null assertion throws if the drawable cannot be
	 * loaded.
	 */
	private val batteryBitmap: Bitmap
	private val bitmapPaint: Paint = Paint().apply {
		isAntiAlias = true
	}
	private val srcRect: Rect

	// 目标区域，将充满
	private val dstRect: Rect = Rect()
	private val greenColor: Int
	private val redColor: Int
	private val fillPaint: Paint
	private val progressRect: RectF = RectF()
	var progress: Int = 0
		set(value) {
			field = value
			invalidate()
		}
	private val padding: Float

	init {
		val battery = ResourcesCompat.getDrawable(
			context.resources,
			R.drawable.galois_ic_battery,
			context.theme
		)!!
		batteryBitmap = battery.toBitmap()
		srcRect = Rect(0, 0, batteryBitmap.width, batteryBitmap.height)
		greenColor = context.resources.getColor(R.color.rs_color_green)
		redColor = context.resources.getColor(R.color.rs_color_red)
		fillPaint = Paint().apply {
			this.color = greenColor
			isAntiAlias = true
		}
		padding = resources.getDimension(R.dimen.rsdp2)
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		// Refilled on every draw so the icon scales to the current view size.
		dstRect.left = 0
		dstRect.top = 0
		dstRect.right = this.width
		dstRect.bottom = this.height
		canvas?.drawBitmap(
			batteryBitmap,
			srcRect,
			dstRect,
			bitmapPaint
		)
		progressRect.left = padding
		progressRect.right = this.width - padding
		progressRect.bottom = this.height - padding

		// Worked example: with height 100, padding 10 and progress 50, top = 23 + (100 − 33) × 0.5
		// = 56.5, while bottom stays at 90. At progress 0 the top equals height − padding, which
		// is the bottom, so the bar has no height. Progress is not clamped, so values above 100
		// push the top above 2.3 paddings.
		progressRect.top = padding * 2.3f + (height - 3.3f * padding) * (100 - progress) / 100f

		fillPaint.color = if (progress >= 20) {
			greenColor
		} else {
			redColor
		}
		// Corner radius is half the padding.
		canvas?.drawRoundRect(
			progressRect,
			padding / 2f,
			padding / 2f,
			fillPaint
		)
	}
}
