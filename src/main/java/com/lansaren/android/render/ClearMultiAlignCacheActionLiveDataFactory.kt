/*
 * Singleton factory that returns a distinct RsMutableLiveData for a nullable Boolean on every
 * invocation.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ClearMultiAlignCacheActionLiveDataFactory : () -> RsMutableLiveData<Boolean?> {
  override fun invoke(): RsMutableLiveData<Boolean?> = RsMutableLiveData()
}
