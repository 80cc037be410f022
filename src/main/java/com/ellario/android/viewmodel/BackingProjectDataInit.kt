package com.ellario.android.viewmodel

import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.structure.livedata.RsMutableLiveData2

/**
 * Backing属性 _projectData 懒加载默认值
 */
internal object BackingProjectDataInit :
    () -> RsMutableLiveData2<ProjectUploadResult> {
    /**
     * Each call builds a new instance, so the backing property must run this only once to keep one
     * shared holder.
     */
    override fun invoke(): RsMutableLiveData2<ProjectUploadResult> {
        return RsMutableLiveData2<ProjectUploadResult>()
    }

}
