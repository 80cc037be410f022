/*
 * Creates a ViewPager whose swiping can be switched off with isScrollable. When the flag is false,
 * both touch hooks return false, so the pager neither intercepts nor consumes gestures and pages
 * do not change by swipe.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.Keep
import androidx.viewpager.widget.ViewPager

/**
 * Keep stops code shrinking from removing or renaming the class, so it can still be found by name,
 * for example from layout XML.
 */
@Keep
class DisableableViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    var isScrollable = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScrollable) {
            super.onInterceptTouchEvent(ev)
        } else {
            // The flag is false in this branch, so the event is not intercepted.
            isScrollable
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScrollable) {
            super.onTouchEvent(ev)
        } else {
            isScrollable
        }
    }

}
