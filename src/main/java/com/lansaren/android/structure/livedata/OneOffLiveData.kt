package com.lansaren.android.structure.livedata

/**
 *
 * 事件统一管理
 * MutableOneOffLiveData.setValue
 * OneOffLiveData 只能observe
 *
 *
 */
open class OneOffLiveData<T> : RsLiveData<OneTimeEvent<T>>() {
}
