/*
 * Each invocation builds a separate RsMutableLiveData for DoGenerateVrResult values, so two calls
 * never return the same holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.ellario.android.viewmodel.model.DoGenerateVrResult

val GenerateVrResultProvider: () -> RsMutableLiveData<DoGenerateVrResult> =
    {
        RsMutableLiveData<DoGenerateVrResult>()
    }
