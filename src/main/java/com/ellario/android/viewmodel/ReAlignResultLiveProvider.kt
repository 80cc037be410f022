/*
 * Each invoke builds a new RsMutableLiveData for AlignResult values, one per caller.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ReAlignResultLiveProvider : () -> RsMutableLiveData<AlignResult> {
    override fun invoke(): RsMutableLiveData<AlignResult> {
        return RsMutableLiveData()
    }
}
