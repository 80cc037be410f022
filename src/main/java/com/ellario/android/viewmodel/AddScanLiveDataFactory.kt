/*
 * Builds a new RsMutableLiveData of String each time it is invoked, with nothing cached in the
 * object.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object AddScanLiveDataFactory : () -> RsMutableLiveData<String> {

    override fun invoke(): RsMutableLiveData<String> {
        return RsMutableLiveData()
    }

}
