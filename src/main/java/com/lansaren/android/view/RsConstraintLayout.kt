/*
 * A ConstraintLayout that passes every size change to one optional listener, after the base class
 * has handled it.
 */
package com.lansaren.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RsConstraintLayout : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var resizeListener: OnResizeListener? = null
    /**
     * Forwards to resizeListener, so only one listener is held. Assigning a new one replaces the
     * old, and null stops the callbacks.
     */
    var onSizeChangeListener: OnResizeListener?
        get() {
            return resizeListener
        }
        set(value) {
            resizeListener = value
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Receives the same four values the framework passed, so oldw and oldh are 0 on the first
        // sizing.
        resizeListener?.onSizeChanged(w, h, oldw, oldh)
    }

    interface OnResizeListener {
        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    }
}
