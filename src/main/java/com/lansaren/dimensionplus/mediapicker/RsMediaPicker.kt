/*
 * Exposes one lazily created SystemPicker as the IPicker. TransparentPickerActivity casts it back
 * to reach the stored callback.
 */
package com.lansaren.dimensionplus.mediapicker

object RsMediaPicker {
    private val systemPicker by lazy { SystemPicker() }

    fun getPicker(): IPicker = systemPicker
}
