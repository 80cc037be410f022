/*
 * Supplies a new RsMutableLiveData of FloorNameChangeData each time it is invoked, so every caller
 * receives its own separate instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.ellario.android.viewmodel.model.FloorNameChangeData

object FloorNameChangeLiveDataFactory : () -> RsMutableLiveData<FloorNameChangeData> {

    override fun invoke(): RsMutableLiveData<FloorNameChangeData> {
        return RsMutableLiveData()
    }

}
