/*
 * Acts as a factory: each invoke constructs a new RsMutableLiveData typed for AllScanMatrixResult
 * values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AllScanMatrixResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object AllScanMatrixResultLiveProvider : () -> RsMutableLiveData<AllScanMatrixResult> {
    override fun invoke(): RsMutableLiveData<AllScanMatrixResult> {
        return RsMutableLiveData()
    }
}
