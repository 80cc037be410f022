/*
 * Produces a distinct Boolean RsMutableLiveData on every invocation; the object holds no state.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ClearMultiAlignCacheActionLiveDataProvider: () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
