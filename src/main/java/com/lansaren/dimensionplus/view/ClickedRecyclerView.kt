/*
 * A RecyclerView that calls performClick itself when a touch goes down and up within 300 ms. Every
 * touch passes through dispatchTouchEvent, where recordTouch stores the time of each DOWN and UP
 * before normal handling continues.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

class ClickedRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    /**
     * Holds the two most recent DOWN or UP uptimes, with the oldest at index 0.
     */
    var mHits = LongArray(2);
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        recordTouch(ev);
        return super.dispatchTouchEvent(ev)
    }

    private fun recordTouch(ev: MotionEvent?) {
        ev?.apply {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
                    mHits[mHits.size - 1] = SystemClock.uptimeMillis()
                }
                MotionEvent.ACTION_UP -> {
                    // After this shift, index 0 holds the previous event's time, usually the
                    // matching DOWN.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
                    mHits[mHits.size - 1] = SystemClock.uptimeMillis()
                    // 当时 两次的事件 是否 在某一个时间范围类认为点击事件
                    if (SystemClock.uptimeMillis() - mHits[0] <= 300) {
                        performClick()
                    }
                }
            }
        }
    }
}
