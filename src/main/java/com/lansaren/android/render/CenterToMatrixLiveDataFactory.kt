/*
 * Produces a new holder on each call for an optional pair of a FloatArray and a Boolean flag.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object CenterToMatrixLiveDataFactory : () -> RsMutableLiveData<Pair<FloatArray, Boolean>?> {
  override fun invoke(): RsMutableLiveData<Pair<FloatArray, Boolean>?> = RsMutableLiveData()
}
