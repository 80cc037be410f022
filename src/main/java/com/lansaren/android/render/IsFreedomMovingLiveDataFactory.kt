/*
 * Stateless singleton whose invoke returns a new RsMutableLiveData of non-null Boolean on each
 * call.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object IsFreedomMovingLiveDataFactory : () -> (RsMutableLiveData<Boolean>) {
  override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
