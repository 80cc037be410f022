/*
 * Delivers LiveData values to a lifecycle-bound observer without dropping those that arrive before
 * the owner is started. Each instance registers as a forever observer of the LiveData and as a
 * lifecycle observer of the owner. onChanged forwards values at once when the owner is at least
 * STARTED and queues them otherwise. ON_START or ON_RESUME flushes the queue in arrival order.
 * ON_DESTROY detaches from both sides. Instances are created only through bind.
 */
package com.lansaren.android.structure.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

/**
 * 绑定生命周期的观察者，未到STARTED时先缓存数据
 *
 */
class RsLiveEventObserver<T>(
    var liveData: LiveData<T>?,
    var owner: LifecycleOwner?,
    var observer: Observer<in T>?
) : Observer<T>, LifecycleObserver {

    /**
     * Holds each value received below STARTED. For example, three posts while CREATED are replayed
     * later as three onChanged calls.
     */
    private val pendingValues = mutableListOf<T>()

    init {
        owner?.lifecycle?.addObserver(this)
        // observeForever immediately delivers any value already set, so a value set before bind is
        // queued or forwarded right away.
        liveData?.observeForever(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        liveData?.removeObserver(this)
        liveData = null
        owner?.lifecycle?.removeObserver(this)
        owner = null
        pendingValues.clear()
        observer = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    private fun onEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        if (owner != this.owner) {
            return;
        }

        if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
            // When ON_RESUME follows ON_START, the queue is already empty, so no value is sent
            // twice.
            for (i in 0 until pendingValues.size) {
                observer?.onChanged(pendingValues[i])
            }
            pendingValues.clear()
        }
    }

    fun isStarted(): Boolean {
        return owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
    }

    override fun onChanged(t: T) {
        if (isStarted()) {
            observer?.onChanged(t)
        } else {
            pendingValues.add(t)
        }

    }


    companion object {
        fun <T> bind(
            liveData: LiveData<T>,
            owner: LifecycleOwner,
            observer: Observer<in T>
        ) {
            // A destroyed owner sends no further ON_DESTROY, so a forever registration made here
            // would never be removed.
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                return;
            }
            RsLiveEventObserver(liveData, owner, observer)

        }
    }
}
