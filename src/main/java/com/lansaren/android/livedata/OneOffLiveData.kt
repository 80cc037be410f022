/*
 * LiveData of one-time events whose observeOnce callbacks receive each event's value only on its
 * first consume, so redelivery after resubscription is skipped.
 */
package com.lansaren.android.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 *仅被消费一次的livedata
 */
open class OneOffLiveData<T> : LiveData<OneTimeEvent<T>>() {
    companion object {
        private fun <T> deliverEvent(func: (T) -> Unit, event: OneTimeEvent<T>?) {
            event?.consume(func)
        }
    }

    fun observeOnce(owner: LifecycleOwner, func: (T) -> Unit) {
        super.observe(owner) { event ->
            deliverEvent(func, event)
        }
    }
}
