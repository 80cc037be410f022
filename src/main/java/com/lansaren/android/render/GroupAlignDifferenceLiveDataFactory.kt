/*
 * Returns a distinct RsMutableLiveData on each call for an optional map from Int keys to
 * FloatArray values.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object GroupAlignDifferenceLiveDataFactory : () -> RsMutableLiveData<Map<Int, FloatArray>?> {
  override fun invoke(): RsMutableLiveData<Map<Int, FloatArray>?> = RsMutableLiveData()
}
