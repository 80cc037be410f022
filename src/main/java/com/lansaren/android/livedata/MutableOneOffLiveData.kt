package com.lansaren.android.livedata

class MutableOneOffLiveData<T> : OneOffLiveData<T>() {
    /**
     * Widens n from protected to public; the body only forwards to the superclass.
     */
    public override fun n(event: OneTimeEvent<T>?) {
        super.n(event)
    }
}
