/*
 * Supplies a newly constructed RsMutableLiveData carrying Boolean values each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ClosePageLiveDataProvider : Function0<RsMutableLiveData<Boolean>> {
    override fun invoke(): RsMutableLiveData<Boolean> {
        return RsMutableLiveData()
    }
}
