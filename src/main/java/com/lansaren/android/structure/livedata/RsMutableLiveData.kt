package com.lansaren.android.structure.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * 总线
 * 不能调用父类的setValue和postValue方法。统一使用RsMutableLiveData的方法设置LiveData数据
 */
class RsMutableLiveData<T> : RsLiveData<T>() {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, observer)
    }

    /**
     * setValue must run on the main thread, while postValue may be called from any thread.
     */
    public override fun setValue(value: T) {
        super.setValue(value)
    }

    public override fun postValue(value: T) {
        super.postValue(value)
    }
}
