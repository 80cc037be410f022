/*
 * Returns a new RsMutableLiveData holding FloorModel values on each invocation, with no instance
 * kept by the object.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.FloorModel
import com.lansaren.android.structure.livedata.RsMutableLiveData

object CurrentFloorLiveDataFactory : () -> RsMutableLiveData<FloorModel> {

    override fun invoke(): RsMutableLiveData<FloorModel> {
        return RsMutableLiveData()
    }

}
