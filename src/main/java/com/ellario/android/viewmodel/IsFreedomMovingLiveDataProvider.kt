/*
 * Produces a new Boolean RsMutableLiveData each time it is called, never reusing an earlier one.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object IsFreedomMovingLiveDataProvider: () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
