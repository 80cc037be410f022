/*
 * Creates a new RsMutableLiveData typed to Any on every call, keeping no instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object UpdateScanLiveDataFactory : () -> RsMutableLiveData<Any> {

    override fun invoke(): RsMutableLiveData<Any> {
        return RsMutableLiveData()
    }

}
