/*
 * Creates a new RsMutableLiveData whose value, when not null, pairs a Boolean with a Float.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object HighLightAllFloorsLiveDataFactory : () -> RsMutableLiveData<Pair<Boolean, Float>?> {
  override fun invoke(): RsMutableLiveData<Pair<Boolean, Float>?> = RsMutableLiveData()
}
