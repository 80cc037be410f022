/*
 * Reports drag deltas from a view to an OrientationScrollListener, choosing between free two-axis
 * scrolling and scrolling locked to one axis. Each move's centroid delta first goes into a dead
 * zone until either axis total reaches 40 px. After that, gestures that ever had two fingers go to
 * onScroll, and one-finger gestures go to the axis that dominated the dead zone. All state is
 * cleared on down, up and cancel.
 */
package com.lansaren.android.render.glutils

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class OrientationGesture : View.OnTouchListener {
    private var scrollListener: OrientationScrollListener? = null
    private var lastPointerCount = 0
    private var lastFocusX = 0f
    private var lastFocusY = 0f

    private var maxPointerCount = 0

    private var accumulatedX = 0f
    private var accumulatedY = 0f

    fun reset() {
        lastPointerCount = 0
        maxPointerCount = 0
        accumulatedX = 0f
        accumulatedY = 0f
    }

    fun setOrientationScrollListener(orientationScrollListener: OrientationScrollListener) {
        scrollListener = orientationScrollListener
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val pointerCount = event.pointerCount
        var offsetX = 0f
        var offsetY = 0f
        for (i in 0 until pointerCount) {
            offsetX += event.getX(i)
            offsetY += event.getY(i)
        }
        offsetX /= pointerCount.toFloat()
        offsetY /= pointerCount.toFloat()
        // Re-baseline on a finger count change so the centroid jump is not reported as movement.
        if (lastPointerCount != pointerCount) {
            lastFocusX = offsetX
            lastFocusY = offsetY
        }

        lastPointerCount = pointerCount
        maxPointerCount = Math.max(maxPointerCount, pointerCount)

        val motionAction = event.action
        when (motionAction) {
            MotionEvent.ACTION_DOWN -> {
                reset()
            }

            MotionEvent.ACTION_MOVE -> {
                var offsetVX = offsetX - lastFocusX
                var offsetVY = offsetY - lastFocusY
                lastFocusX = offsetX
                lastFocusY = offsetY
                // Moves of (10, 3) are swallowed until the totals reach (40, 12); the next move is
                // forwarded, and 12/40 = 0.3 picks horizontal. The totals stop changing after
                // that, which locks the axis for the rest of the gesture.
                if (abs(accumulatedX) < 40 && abs(accumulatedY) < 40) {
                    accumulatedX += offsetVX
                    accumulatedY += offsetVY
                    return true
                }

                if (maxPointerCount > 1) {
                    scrollListener?.onScroll(offsetVX, offsetVY)
                } else {
                    // A tie, or a zero X total, gives a ratio of at least 1 and chooses vertical.
                    val ratio = abs(accumulatedY) / abs(accumulatedX)
                    if (ratio < 1) {
                        scrollListener?.onScrollHorizontal(offsetVX)
                    } else {
                        scrollListener?.onScrollVertical(offsetVY)
                    }
                }

            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                reset()
            }
        }
        return true
    }


    interface OrientationScrollListener {
        fun onScroll(scrollX: Float, scrollY: Float)
        fun onScrollVertical(scrollY: Float)
        fun onScrollHorizontal(scrollX: Float)
    }


}
