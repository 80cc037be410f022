/*
 * Supplies a newly constructed RsMutableLiveData for IncrementalAlignResult values on every
 * invocation, as a no-argument function object.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object AlignResultLiveDataProvider : Function0<RsMutableLiveData<IncrementalAlignResult>> {
    override fun invoke(): RsMutableLiveData<IncrementalAlignResult> {
        return RsMutableLiveData()
    }
}
