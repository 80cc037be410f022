/*
 * Works as a zero-argument function and creates a new RsMutableLiveData carrying an optional
 * ManualAlignResult on each call.
 */
package com.lansaren.android.render

import com.lansaren.android.model.ManualAlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object AlignResultLiveDataFactory : () -> RsMutableLiveData<ManualAlignResult?> {
  override fun invoke(): RsMutableLiveData<ManualAlignResult?> = RsMutableLiveData()
}
