/*
 * Base for elements placed at x and y. Subclasses supply drawing and bounds. A Meta reports an
 * open, empty path unless a subclass overrides isClosedPath and createPath.
 */
package com.lansaren.android.render.feature

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent

abstract class Meta(var x: Float, var y: Float) {
    var onTouchListener: OnTouchListener? = null
    var onClickListener: OnClickListener? = null
    var visible = true
    val paint = Paint()
    abstract fun draw(canvas: Canvas)
    abstract fun computeBounds(outBounds: RectF)
    open fun isClosedPath(): Boolean {
        return false
    }

    open fun createPath(): Path {
        return Path()
    }

    interface OnClickListener {
        fun onClick(meta: Meta)
    }

    interface OnTouchListener {
        fun onTouch(meta: Meta, event: MotionEvent)
    }
}
