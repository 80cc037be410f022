/*
 * Defines the picker type, with an empty Config and a Callback for three outcomes.
 */
package com.calroto.android.mediapicker

interface IPicker {
    class Config {

    }

    interface Callback {
        fun onSuccess(path: String)
        fun onError(error: Throwable)
        fun onCancel()
    }
}
