/*
 * Supplies a new RsMutableLiveData of CloudGenerateResult on every call, so separate holders never
 * share an instance between them.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.ellario.android.viewmodel.model.CloudGenerateResult

object CloudPlyGenerateResultLiveDataFactory : () -> RsMutableLiveData<CloudGenerateResult> {

    override fun invoke(): RsMutableLiveData<CloudGenerateResult> {
        return RsMutableLiveData()
    }

}
