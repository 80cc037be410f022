/*
 * Returns a new RsMutableLiveData of String lists on every invocation, keeping no reference to
 * earlier instances.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ScanCloseUpUpdateLiveDataFactory : () -> RsMutableLiveData<List<String>> {

    override fun invoke(): RsMutableLiveData<List<String>> {
        return RsMutableLiveData()
    }

}
