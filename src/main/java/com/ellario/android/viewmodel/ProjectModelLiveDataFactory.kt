/*
 * Returns a new RsMutableLiveData holding ProjectModel values on each call, with no instance kept
 * in the object.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ProjectModelLiveDataFactory : () -> RsMutableLiveData<ProjectModel> {

    override fun invoke(): RsMutableLiveData<ProjectModel> {
        return RsMutableLiveData()
    }

}
