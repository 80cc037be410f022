/*
 * Each invoke builds a new RsMutableLiveData for IncrementalAlignResult values, so callers never
 * share one holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object AlignResultLiveProvider : () -> RsMutableLiveData<IncrementalAlignResult> {
    override fun invoke(): RsMutableLiveData<IncrementalAlignResult> {
        return RsMutableLiveData()
    }
}
