/*
 * Acts as a factory: each invoke constructs a new RsMutableLiveData typed for DeleteScanResult
 * values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object DeleteScanResultLiveProvider : () -> RsMutableLiveData<DeleteScanResult> {
    override fun invoke(): RsMutableLiveData<DeleteScanResult> {
        return RsMutableLiveData()
    }
}
