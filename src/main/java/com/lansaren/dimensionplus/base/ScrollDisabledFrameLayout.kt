package com.lansaren.dimensionplus.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * FrameLayout that intercepts move gestures and does not consume touch events itself
 */
class ScrollDisabledFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var dx = 0f
    var dy = 0f

    // intercept once the pointer has moved more than 2px since the last recorded position
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.onInterceptTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // A move of more than 2px on either axis from the last recorded point is stolen
                // from the children. From a down at (10,10), a move to (13,10) gives 3 > 2 and is
                // intercepted.
                if (abs(dx - ev.x) > 2 || abs(dy - ev.y) > 2) {
                    return true
                }
                // Small moves shift the reference point, so a drag of 2px or less per event is
                // never intercepted.
                dx = ev.x
                dy = ev.y
            }
            MotionEvent.ACTION_DOWN -> {
                dx = ev.x
                dy = ev.y
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    // do not handle logic
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false leaves intercepted drags unhandled here, so they reach neither this view
        // nor its children.
        return false
    }
}
