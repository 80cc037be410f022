/*
 * Builds a separate RsMutableLiveData for each call, carrying an optional MultiManualAlignResult
 * from the model package.
 */
package com.lansaren.android.render

import com.lansaren.android.model.MultiManualAlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object MultiAlignResultLiveDataFactory : () -> RsMutableLiveData<MultiManualAlignResult?> {
  override fun invoke(): RsMutableLiveData<MultiManualAlignResult?> = RsMutableLiveData()
}
