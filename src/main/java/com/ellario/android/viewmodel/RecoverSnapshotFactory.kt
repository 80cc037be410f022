package com.ellario.android.viewmodel

import com.lansaren.android.model.ProjectSnapshot
import com.lansaren.android.structure.livedata.RsMutableLiveData

/**
 * 恢复快照类型可变数据生成工厂
 */
internal val RecoverSnapshotFactory = {
    RsMutableLiveData<ProjectSnapshot>()
}
