/*
 * Builds a new Boolean RsMutableLiveData on every invoke and retains no reference to it.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object EdlEdgeEnhancementLiveDataProvider : () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
