/*
 * Supplies a newly constructed RsMutableLiveData for CancelShootResult values each time it is
 * invoked as a function.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ShootCancelResultLiveDataProvider : Function0<RsMutableLiveData<CancelShootResult>> {
    override fun invoke(): RsMutableLiveData<CancelShootResult> {
        return RsMutableLiveData()
    }
}
