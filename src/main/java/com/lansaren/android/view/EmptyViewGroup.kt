/*
 * A ViewGroup that positions no children and never takes over touches. It reports the start of
 * each gesture through the callback from setTouchCallback, then lets the event continue to its
 * children.
 */
package com.lansaren.android.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

class EmptyViewGroup(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private var touchCallback: (() -> Unit)? = null

    fun setTouchCallback(callBack: () -> Unit) {
        this.touchCallback = callBack
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN fires the callback, once per gesture. Returning false keeps the event
        // flowing to the children.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            touchCallback?.invoke()
        }
        return  false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }
}
