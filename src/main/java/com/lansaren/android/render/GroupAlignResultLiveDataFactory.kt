/*
 * Builds a new holder on each call for an optional Boolean paired with a String-to-FloatArray map
 * that may itself be null.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object GroupAlignResultLiveDataFactory :
  () -> RsMutableLiveData<Pair<Boolean, Map<String, FloatArray>?>?> {
  override fun invoke(): RsMutableLiveData<Pair<Boolean, Map<String, FloatArray>?>?> =
    RsMutableLiveData()
}
