/*
 * Hands out one lazily created SystemPicker, the same instance on every call.
 */
package com.calroto.android.mediapicker

object RsMediaPicker {

    fun getPicker(): IPicker {
        return systemPicker
    }

    private val systemPicker: SystemPicker by lazy {
        SystemPicker()
    }
}
