/*
 * Creates a new RsMutableLiveData for lists of integers on each call, never handing out a shared
 * one.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object RemoveFloorsLiveDataFactory : () -> RsMutableLiveData<List<Int>> {

    override fun invoke(): RsMutableLiveData<List<Int>> {
        return RsMutableLiveData()
    }

}
