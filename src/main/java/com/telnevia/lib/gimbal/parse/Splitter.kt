package com.telnevia.lib.gimbal.parse

import com.telnevia.lib.gimbal.Gimbal

/**
 * Base for the frame parsers. It holds at most one callback, and subclasses report each finished
 * frame or failed check through it. Dispatching does nothing while no callback is set.
 */
abstract class Splitter<T>(val gimbal: Gimbal) {
    private var callback: SplitterCallback<T>? = null

    fun dispatchSuccess(bean: T) {
        callback?.onSuccess(bean)
    }

    fun dispatchError(errorMsg: String) {
        callback?.onError(errorMsg)
    }

    fun setSplitterCallback(callback: SplitterCallback<T>?) {
        this.callback = callback
    }


    interface SplitterCallback<T> {
        fun onSuccess(bean: T)
        fun onError(errorMsg: String)
    }
}
