/*
 * Draws a battery outline bitmap chosen by charge level and a rounded horizontal bar that fills
 * from the left in proportion to progress. The three bitmaps and three fill colours are prepared
 * once. onDraw picks both the bitmap and the colour with the same thresholds, so outline and bar
 * always match: red up to 20, yellow up to 50, green above. Progress and inner padding can come
 * from XML attributes, and setting progress triggers a redraw.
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
import androidx.core.graphics.toColorInt
import com.lansaren.android.module.galois.R

class BatteryView2(context: Context, attrs: AttributeSet?) : View(context, attrs) {

	private val greenBitmap: Bitmap
	private val yellowBitmap: Bitmap
	private val redBitmap: Bitmap

	private var currentBitmap: Bitmap  // 当前使用的 Bitmap
	private val bitmapPaint: Paint = Paint().apply {
		isAntiAlias = true
	}
	private val srcRect: Rect

	// 目标区域，将充满
	private val dstRect: Rect = Rect()
	private val greenColor: Int
	private val redColor: Int
	private val yellowColor: Int
	private val fillPaint: Paint
	private val progressRect: RectF = RectF()
	var progress: Int = 0
		set(value) {
			field = value
			invalidate()
		}
	private var padding: Float

	init {
		greenBitmap = ResourcesCompat.getDrawable(
			context.resources,
			R.drawable.galois_ic_battery_green,
			context.theme
		)!!.toBitmap()
		yellowBitmap = ResourcesCompat.getDrawable(
			context.resources,
			R.drawable.galois_ic_battery_yellow,
			context.theme
		)!!.toBitmap()
		redBitmap = ResourcesCompat.getDrawable(
			context.resources,
			R.drawable.galois_ic_battery_red,
			context.theme
		)!!.toBitmap()
		currentBitmap = greenBitmap

		srcRect = Rect(0, 0, greenBitmap.width, greenBitmap.height)  // 这里假设3个位图的尺寸相同
		greenColor = "#00E498".toColorInt()
		redColor = "#FF5959".toColorInt()
		yellowColor = "#F58300".toColorInt()
		fillPaint = Paint().apply {
			this.color = greenColor
			isAntiAlias = true
		}
		val typeArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryView2)
		// Assigned through the setter, so invalidate() already runs during construction.
		progress = typeArray.getInt(R.styleable.BatteryView2_bv2_progress, 0)
		// Falls back to one and a half pd1 dimensions when the attribute is absent.
		padding = typeArray.getDimension(
			R.styleable.BatteryView2_content_margin,
			resources.getDimension(R.dimen.pd1) * 1.5f
		)
		typeArray.recycle()
	}

	// 根据电池电量和进度条决定颜色
	fun getColorForProgress(progress: Int): Int {
		// Boundaries are inclusive: 20 or below, including negative values, gives red, 21 to 50
		// gives yellow, and 51 or more gives green.
		return when {
			progress <= 20 -> redColor
			progress <= 50 -> yellowColor
			else -> greenColor
		}
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		// The outline always fills the full view, whatever the bitmap's own size.
		dstRect.left = 0
		dstRect.top = 0
		dstRect.right = this.width
		dstRect.bottom = this.height

		progressRect.left = padding * 2f
		// At 100 percent the bar spans width minus 5.8 paddings, offset by 2 paddings. Worked
		// example: with width 200, padding 5 and progress 50, right = (200 − 19 − 10) × 0.5 + 10 =
		// 95.5 and left = 10. At 0, right equals left, so the bar is empty.
		progressRect.right =
			(this.width - 3.8f * padding - 2f * padding) * progress / 100f + 2f * padding
		progressRect.bottom = this.height - 2f * padding
		progressRect.top = padding * 2f
		// Recomputed on every draw, so the outline changes as soon as a redraw follows a progress
		// change.
		currentBitmap = when {
			progress <= 20 -> redBitmap
			progress <= 50 -> yellowBitmap
			else -> greenBitmap
		}
		fillPaint.color = getColorForProgress(progress)
		canvas?.drawBitmap(
			currentBitmap,
			srcRect,
			dstRect,
			bitmapPaint
		)

		// Corner radius is the full padding, unlike BatteryView, which uses half the padding.
		canvas?.drawRoundRect(
			progressRect,
			padding,
			padding,
			fillPaint
		)
	}
}
