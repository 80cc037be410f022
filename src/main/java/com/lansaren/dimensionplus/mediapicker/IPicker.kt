/*
 * Contract for media pickers: pick starts a selection with an empty Config, and the result arrives
 * as a path string or a Throwable.
 */
package com.lansaren.dimensionplus.mediapicker

import android.content.Context

interface IPicker {
    fun pick(context:Context,config:Config,callback:Callback)
    class Config

    interface Callback {
        fun onSuccess(path: String)
        fun onError(error: Throwable)
    }
}
