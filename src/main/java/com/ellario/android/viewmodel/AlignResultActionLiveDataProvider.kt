/*
 * Builds a new Int RsMutableLiveData on each invoke, so no two callers share one.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object AlignResultActionLiveDataProvider: () -> RsMutableLiveData<Int> {
    override fun invoke(): RsMutableLiveData<Int> = RsMutableLiveData()
}
