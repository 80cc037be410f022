/*
 * FrameLayout container marked deprecated; its touch interception delegates unchanged to
 * FrameLayout, and it exposes a public mutable closeFlag.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

@Deprecated("")
class RecyclerViewParent constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    var closeFlag: Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(event)
    }
}
