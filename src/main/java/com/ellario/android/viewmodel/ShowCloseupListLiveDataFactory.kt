/*
 * Produces a new RsMutableLiveData whose values are a Boolean, Int and String triple, creating a
 * separate instance on each call.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ShowCloseupListLiveDataFactory :
    () -> RsMutableLiveData<Triple<Boolean, Int, String>> {

    override fun invoke(): RsMutableLiveData<Triple<Boolean, Int, String>> {
        return RsMutableLiveData()
    }

}
