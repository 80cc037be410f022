/*
 * Function object that produces an empty RsBufferedMutableLiveData for project upload results,
 * used as a lazy default.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.structure.livedata.RsBufferedMutableLiveData

/**
 * Backing属性 _projectData 懒加载默认值
 */
internal object BackingProjectDataInit :
    () -> RsBufferedMutableLiveData<ProjectUploadResult> {
    /**
     * Returns a new instance on every call, with no initial value.
     */
    override fun invoke(): RsBufferedMutableLiveData<ProjectUploadResult> {
        return RsBufferedMutableLiveData<ProjectUploadResult>()
    }

}
