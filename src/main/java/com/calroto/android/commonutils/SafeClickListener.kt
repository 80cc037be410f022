package com.calroto.android.commonutils

import android.view.View

abstract class SafeClickListener : View.OnClickListener {
    private var clickIntervalMillis: Long = 1000

    companion object {
        // Shared by all listeners, so a click anywhere blocks the others for the interval
        private var lastClickTime: Long = 0
    }

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime >= clickIntervalMillis) {
            onSafeClick(v)
            // Stamped after the action, so the one-second gap starts once onSafeClick returns.
            lastClickTime = System.currentTimeMillis()
        }
    }

    abstract fun onSafeClick(v: View)
}
