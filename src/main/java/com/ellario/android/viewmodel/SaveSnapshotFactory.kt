package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

/**
 * 保存快照类型可变数据生成工厂
 */
internal val SaveSnapshotFactory = {
    RsMutableLiveData<Boolean>()
}
