/*
 * Builds a fresh String RsMutableLiveData each time this function object is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object AlignPointLiveDataProvider: () -> RsMutableLiveData<String> {
    override fun invoke(): RsMutableLiveData<String> = RsMutableLiveData()
}
