/*
 * Makes setValue public so the holder can publish OneTimeEvent values, while readers typed as
 * OneOffLiveData can only observe.
 */
package com.lansaren.android.structure.livedata

/**
 *
 * 事件统一管理
 * MutableOneOffLiveData.setValue
 * OneOffLiveData 只能observe
 *
 *
 */
class MutableOneOffLiveData<T> : OneOffLiveData<T>() {
    public override fun setValue(value: OneTimeEvent<T>?) {
        super.setValue(value)
    }
}
