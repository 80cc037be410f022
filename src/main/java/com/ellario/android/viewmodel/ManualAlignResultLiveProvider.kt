/*
 * Acts as a factory: each invoke constructs a new RsMutableLiveData typed for ManualAlignResult
 * values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ManualAlignResultLiveProvider : () -> RsMutableLiveData<ManualAlignResult> {
    override fun invoke(): RsMutableLiveData<ManualAlignResult> {
        return RsMutableLiveData()
    }
}
