/*
 * Supplies a newly constructed RsMutableLiveData for TaskStatusUpdateData each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object TaskStatusUpdateLiveDataProvider : Function0<RsMutableLiveData<TaskStatusUpdateData>> {
    override fun invoke(): RsMutableLiveData<TaskStatusUpdateData> {
        return RsMutableLiveData()
    }
}
