/*
 * Creates a new RsMutableLiveData whose value, when not null, pairs a Float with an IntArray.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ChangeFloorActionLiveDataFactory : () -> RsMutableLiveData<Pair<Float, IntArray>?> {
  override fun invoke(): RsMutableLiveData<Pair<Float, IntArray>?> = RsMutableLiveData()
}
