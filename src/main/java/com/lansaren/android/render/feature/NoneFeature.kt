/*
 * A feature that declines every touch event passed to it and draws nothing.
 */
package com.lansaren.android.render.feature

import android.graphics.Canvas
import android.view.MotionEvent

class NoneFeature(id: String) : BaseFeature(id, "") {

    /**
     * 不被点击中
     * */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * 不执行任何行为
     * */
    override fun onDraw(canvas: Canvas) {
        // Nothing to do here!
    }
}
