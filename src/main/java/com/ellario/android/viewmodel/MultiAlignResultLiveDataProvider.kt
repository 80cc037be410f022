/*
 * Function object that creates a fresh RsMutableLiveData for MultiManualAlignResult on each
 * invoke; since nothing is cached, callers keep the instance they need.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.MultiManualAlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object MultiAlignResultLiveDataProvider: () -> RsMutableLiveData<MultiManualAlignResult> {
    override fun invoke(): RsMutableLiveData<MultiManualAlignResult> = RsMutableLiveData()
}
