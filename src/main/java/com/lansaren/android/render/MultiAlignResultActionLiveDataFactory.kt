/*
 * Each invocation creates a new RsMutableLiveData that may hold a Boolean or null.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object MultiAlignResultActionLiveDataFactory : () -> RsMutableLiveData<Boolean?> {
  override fun invoke(): RsMutableLiveData<Boolean?> = RsMutableLiveData()
}
