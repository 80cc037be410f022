/*
 * Supplies a newly constructed RsMutableLiveData for TaskStateData each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object TaskStateLiveDataProvider : Function0<RsMutableLiveData<TaskStateData>> {
    override fun invoke(): RsMutableLiveData<TaskStateData> {
        return RsMutableLiveData()
    }
}
