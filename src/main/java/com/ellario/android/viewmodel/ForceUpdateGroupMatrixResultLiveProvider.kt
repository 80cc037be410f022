/*
 * Acts as a factory: each invoke constructs a new RsMutableLiveData that holds
 * UpdateGroupMatrixResult values for observers.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.UpdateGroupMatrixResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ForceUpdateGroupMatrixResultLiveProvider :
    () -> RsMutableLiveData<UpdateGroupMatrixResult> {
    override fun invoke(): RsMutableLiveData<UpdateGroupMatrixResult> {
        return RsMutableLiveData()
    }
}
