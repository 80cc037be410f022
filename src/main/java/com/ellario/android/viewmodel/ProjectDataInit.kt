/*
 * Function object returning the same _projectData instance held by ProjectUploadVModel, so the
 * public and backing properties share one LiveData.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.structure.livedata.RsBufferedMutableLiveData

/**
 * 属性 projectData 懒加载值，指向 _projectData
 */
internal object ProjectDataInit :
    () -> RsBufferedMutableLiveData<ProjectUploadResult> {
    override fun invoke(): RsBufferedMutableLiveData<ProjectUploadResult> {
        return ProjectUploadVModel._projectData
    }
}
