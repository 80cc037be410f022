/*
 * A MutableLiveData whose lifecycle-bound observers are handed to RsLiveEventObserver, so values
 * set before the owner reaches STARTED are buffered and replayed.
 */
package com.lansaren.android.structure.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class RsBufferedMutableLiveData<T> : MutableLiveData<T>(){

    /**
     * This never calls super.observe, so each binding is kept alive only by its own lifecycle and
     * observeForever registrations.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        RsLiveEventObserver.bind(this, owner, observer)
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(observer)
    }
}
