/*
 * Returns a new String RsMutableLiveData per invoke; the provider keeps no instance of its own.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object BeAlignPointLiveDataProvider: () -> RsMutableLiveData<String> {
    override fun invoke(): RsMutableLiveData<String> = RsMutableLiveData()
}
