package com.calroto.android.mediapicker

internal class SystemPicker : com.calroto.android.mediapicker.IPicker {

    /**
     * Code in this module can assign it. clearCallback drops it after success or error.
     */
    internal var callback: com.calroto.android.mediapicker.IPicker.Callback? = null
    internal fun clearCallback() {
        this.callback = null
    }

}
