/*
 * Holds one log-opening callback; each setCallback replaces the previous one.
 */
package com.lansaren.android.utils

object DebugHelper {
    interface Callback {
        fun onOpenLog()
    }

    private var callback: Callback? = null
    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
