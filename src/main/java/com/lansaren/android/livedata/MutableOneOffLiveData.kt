/*
 * Exposes setValue publicly so owners can post one-time events.
 */
package com.lansaren.android.livedata

class MutableOneOffLiveData<T> : OneOffLiveData<T>() {
    public override fun setValue(event: OneTimeEvent<T>?) {
        super.setValue(event)
    }
}
