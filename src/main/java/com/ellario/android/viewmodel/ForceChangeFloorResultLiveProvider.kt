/*
 * Acts as a factory: each invoke constructs a new RsMutableLiveData that holds
 * ForceChangeFloorResult values for observers.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.ForceChangeFloorResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ForceChangeFloorResultLiveProvider : () -> RsMutableLiveData<ForceChangeFloorResult> {
    override fun invoke(): RsMutableLiveData<ForceChangeFloorResult> {
        return RsMutableLiveData()
    }
}
