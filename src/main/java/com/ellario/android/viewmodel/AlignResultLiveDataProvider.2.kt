package com.ellario.android.viewmodel

import com.lansaren.android.model.ManualAlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

/**
 * Factory for a fresh ManualAlignResult holder; every call returns a new object.
 */
object AlignResultLiveDataProvider: () -> RsMutableLiveData<ManualAlignResult> {
    override fun invoke(): RsMutableLiveData<ManualAlignResult> = RsMutableLiveData()
}
