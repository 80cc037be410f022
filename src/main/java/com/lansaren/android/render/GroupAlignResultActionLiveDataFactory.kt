/*
 * Invoking this object allocates a new RsMutableLiveData typed to non-null Boolean each time.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object GroupAlignResultActionLiveDataFactory : () -> (RsMutableLiveData<Boolean>) {
  override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
