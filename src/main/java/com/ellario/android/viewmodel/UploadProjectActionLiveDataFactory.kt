/*
 * Returns a new RsMutableLiveData of Boolean each time it is invoked, so callers never share one.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object UploadProjectActionLiveDataFactory : () -> RsMutableLiveData<Boolean> {

    override fun invoke(): RsMutableLiveData<Boolean> {
        return RsMutableLiveData()
    }

}
