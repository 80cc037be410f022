package com.lansaren.android.livedata

/**
 * Used as a wrapper for data that is exposed via a LiveData call that will only be consumed once.
 */
class OneTimeEvent<out T>(val value: T) {
    private var handled = true

    /**
     * Runs func on the first call only; later calls return without running it.
     */
    fun consume(func: (T) -> Unit) {
        if (!handled) {
            return
        }
        handled = false
        func(value)
    }
}
