/*
 * Supplies a newly constructed RsMutableLiveData carrying Int values on each invocation.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ScanRepeatLiveDataProvider : Function0<RsMutableLiveData<Int>> {
    override fun invoke(): RsMutableLiveData<Int> {
        return RsMutableLiveData()
    }
}
