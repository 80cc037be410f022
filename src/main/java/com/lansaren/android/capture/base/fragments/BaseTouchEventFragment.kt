package com.lansaren.android.capture.base.fragments

import android.view.MotionEvent
import com.lansaren.android.structure.activity.BaseFragment

abstract class BaseTouchEventFragment : BaseFragment() {

    // Hands the event to the content view when there is one; otherwise uses the default handling.
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (contentView != null) {
            contentView!!.dispatchTouchEvent(event)
            // Reports the event as consumed whatever the content view returns, so the default
            // handling is skipped.
            return true
        }
        return super.dispatchTouchEvent(event)
    }
}
