package com.calroto.android.floatview

import android.content.Context
import android.graphics.PixelFormat
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * A view shown in its own window on top of an activity. RsFloatView shows it on each resumed
 * activity's WindowManager and dismisses it when that activity pauses.
 */
class FloatWindow(context: Context) : FrameLayout(context) {

    /**
     * The WindowManager the window is on while it is showing, null otherwise.
     */
    private var windowManager: WindowManager? = null

    val windowParams: WindowManager.LayoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    )

    fun show(windowManager: WindowManager) {
        if (isFloatShowing()) {
            return
        }
        windowManager.addView(this, windowParams)
        this.windowManager = windowManager
    }

    fun dismiss() {
        val windowManager = this.windowManager ?: return
        this.windowManager = null
        windowManager.removeView(this)
    }

    fun isFloatShowing(): Boolean {
        return windowManager != null
    }
}
