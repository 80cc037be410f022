/*
 * Returns a separate Boolean RsMutableLiveData from every invoke; the object keeps no created
 * instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object GroupAlignResultActionLiveDataProvider: () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
