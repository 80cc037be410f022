package com.lansaren.dimensionplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A list row whose first child is the content and whose other children are the menu, laid out to
 * the right of it. A horizontal drag to the left reveals the menu (e.g. the delete button of a
 * notification row); a drag back or a short drag closes it. setSwipeEnable(false) keeps it closed.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private var swipeEnable = true
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    fun setSwipeEnable(enable: Boolean) {
        swipeEnable = enable
        if (!enable) scrollTo(0, 0)
    }

    private fun menuWidth(): Int {
        var width = 0
        for (i in 1 until childCount) width += getChildAt(i).measuredWidth
        return width
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidthSpec = if (i == 0) widthMeasureSpec
            else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            measureChild(child, childWidthSpec, heightMeasureSpec)
            height = maxOf(height, child.measuredHeight)
        }
        val width = if (childCount > 0) getChildAt(0).measuredWidth else 0
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(left, 0, left + child.measuredWidth, child.measuredHeight)
            left += child.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x; lastX = ev.x; dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnable) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = event.x; lastX = event.x }
            MotionEvent.ACTION_MOVE -> {
                val target = (scrollX + (lastX - event.x)).toInt().coerceIn(0, menuWidth())
                scrollTo(target, 0)
                lastX = event.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // More than half of the menu shown opens it fully, otherwise it closes.
                scrollTo(if (scrollX > menuWidth() / 2) menuWidth() else 0, 0)
                dragging = false
            }
        }
        return true
    }
}
