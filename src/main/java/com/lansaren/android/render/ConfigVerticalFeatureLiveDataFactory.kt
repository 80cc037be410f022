/*
 * Stateless object usable wherever a function returning RsMutableLiveData of Boolean is expected;
 * each call builds a new holder.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ConfigVerticalFeatureLiveDataFactory : () -> (RsMutableLiveData<Boolean>) {
  override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
