/*
 * Acts as a factory: each invoke constructs a new RsMutableLiveData typed for GeneratePlyResult
 * values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object GeneratePlyResultLiveProvider : () -> RsMutableLiveData<GeneratePlyResult> {
    override fun invoke(): RsMutableLiveData<GeneratePlyResult> {
        return RsMutableLiveData()
    }
}
