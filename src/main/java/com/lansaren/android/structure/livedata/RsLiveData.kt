/*
 * An open LiveData base whose observe defers to the standard lifecycle-aware delivery, which
 * subclasses such as OneOffLiveData inherit.
 */
package com.lansaren.android.structure.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * 总线
 *
 */
open class RsLiveData<T> : LiveData<T>() {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, observer)
    }
}
