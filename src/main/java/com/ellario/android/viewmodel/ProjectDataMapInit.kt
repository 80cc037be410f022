/*
 * Supplies an empty mutable map from String keys to per-key upload result LiveData.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.ProjectUploadResult

/**
 * 属性 projectDataMap 懒加载默认值
 */
internal object ProjectDataMapInit :
    () -> MutableMap<String, MutableLiveData<ProjectUploadResult>> {
    override fun invoke(): MutableMap<String, MutableLiveData<ProjectUploadResult>> {
        // A new map on each call, holding no entries until callers add them.
        return mutableMapOf()
    }
}
