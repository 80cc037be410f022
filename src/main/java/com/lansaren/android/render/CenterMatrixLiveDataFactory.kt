/*
 * Returns a fresh RsMutableLiveData whose value is an optional FloatArray on every call to invoke.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object CenterMatrixLiveDataFactory : () -> RsMutableLiveData<FloatArray?> {
  override fun invoke(): RsMutableLiveData<FloatArray?> = RsMutableLiveData()
}
