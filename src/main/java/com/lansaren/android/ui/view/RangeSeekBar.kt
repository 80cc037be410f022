/*
 * Draws a horizontal or vertical track with a highlighted span between two round thumbs, and lets
 * the user drag either thumb. positionOf and progressAt convert between progress and pixels along
 * a track inset inside the padding. A touch takes a thumb on ACTION_DOWN and moves it until up or
 * cancel. Every change, whether by hand or from setProgress, goes through updateRange.
 */
package com.lansaren.android.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Two-thumb range slider over 0..1 (minProgress <= maxProgress). setProgress also reports the new
 * range to the listener with fromUser = false; dragging reports fromUser = true. Laid out left to
 * right; VerticalRangeSeekBar lays the same track out top to bottom.
 */
open class RangeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    interface OnRangeChangedListener {
        fun onStartTrackingTouch(bar: RangeSeekBar?, fromUser: Boolean)
        fun onRangeChanged(bar: RangeSeekBar?, minProgress: Float, maxProgress: Float, fromUser: Boolean)
        fun onStopTrackingTouch(bar: RangeSeekBar?, fromUser: Boolean)
    }

    /**
     * Both values stay within 0..1 with minProgress <= maxProgress, because every write goes
     * through updateRange.
     */
    var minProgress = 0f
        private set
    var maxProgress = 1f
        private set

    private var listener: OnRangeChangedListener? = null

    // 0: no thumb held, 1: the min thumb, 2: the max thumb
    private var dragging = 0

    protected open val isVertical: Boolean
        get() = false

    private val density = context.resources.displayMetrics.density
    /**
     * Each track end is inset by this radius inside the padding, so a thumb at 0 or 1 is drawn
     * whole.
     */
    private val thumbRadius = 10 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x4DFFFFFF
        strokeWidth = 4 * density
        strokeCap = Paint.Cap.ROUND
    }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF3072F6.toInt()
        strokeWidth = 4 * density
        strokeCap = Paint.Cap.ROUND
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
    }

    fun setOnRangeChangedListener(listener: OnRangeChangedListener?) {
        this.listener = listener
    }

    fun setProgress(minProgress: Float, maxProgress: Float) {
        updateRange(minProgress, maxProgress, false)
    }

    /**
     * Clamps min to 0..1 first and then max to min..1, so a reversed pair collapses onto min:
     * (0.8, 0.3) is stored as 0.8 and 0.8. The listener is told on every call, even when nothing
     * changed.
     */
    private fun updateRange(min: Float, max: Float, fromUser: Boolean) {
        val low = min.coerceIn(0f, 1f)
        val high = max.coerceIn(low, 1f)
        minProgress = low
        maxProgress = high
        invalidate()
        listener?.onRangeChanged(this, low, high, fromUser)
    }

    private fun trackStart(): Float = if (isVertical) paddingTop + thumbRadius else paddingLeft + thumbRadius

    private fun trackEnd(): Float =
        if (isVertical) height - paddingBottom - thumbRadius else width - paddingRight - thumbRadius

    /**
     * At density 2 the radius is 20 px, so in a 300 px wide view without padding the track runs
     * from 20 to 280 and progress 0.5 sits at 150.
     */
    private fun positionOf(progress: Float): Float = trackStart() + (trackEnd() - trackStart()) * progress

    private fun progressAt(position: Float): Float {
        val length = trackEnd() - trackStart()
        // Before layout, or when the view is smaller than its padding plus two radii, there is no
        // track to divide by, so 0 is returned instead.
        if (length <= 0f) return 0f
        return ((position - trackStart()) / length).coerceIn(0f, 1f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cross = if (isVertical) width / 2f else height / 2f
        val start = trackStart()
        val end = trackEnd()
        val low = positionOf(minProgress)
        val high = positionOf(maxProgress)
        if (isVertical) {
            canvas.drawLine(cross, start, cross, end, trackPaint)
            canvas.drawLine(cross, low, cross, high, rangePaint)
            canvas.drawCircle(cross, low, thumbRadius, thumbPaint)
            canvas.drawCircle(cross, high, thumbRadius, thumbPaint)
        } else {
            canvas.drawLine(start, cross, end, cross, trackPaint)
            canvas.drawLine(low, cross, high, cross, rangePaint)
            canvas.drawCircle(low, cross, thumbRadius, thumbPaint)
            canvas.drawCircle(high, cross, thumbRadius, thumbPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val position = if (isVertical) event.y else event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearer thumb is taken; on a tie the max thumb wins when the touch is past it.
                val toLow = Math.abs(position - positionOf(minProgress))
                val toHigh = Math.abs(position - positionOf(maxProgress))
                // When both thumbs sit at 150, a touch at 140 takes the min thumb and a touch at
                // 150 or 160 takes the max thumb, so the thumbs can be pulled apart either way.
                dragging = if (toLow < toHigh || (toLow == toHigh && position < positionOf(minProgress))) 1 else 2
                // Stops a scrolling parent from taking over the gesture while a thumb is held.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this, true)
                // The held thumb jumps to the touch point at once, so a tap alone moves the nearer
                // thumb.
                moveThumb(position)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging != 0) moveThumb(position)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging != 0) {
                    dragging = 0
                    listener?.onStopTrackingTouch(this, true)
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun moveThumb(position: Float) {
        val progress = progressAt(position)
        if (dragging == 1) {
            // A thumb cannot cross the other: dragging the min thumb past max stops it at
            // maxProgress, and the max thumb stops at minProgress.
            updateRange(Math.min(progress, maxProgress), maxProgress, true)
        } else {
            updateRange(minProgress, Math.max(progress, minProgress), true)
        }
    }
}
