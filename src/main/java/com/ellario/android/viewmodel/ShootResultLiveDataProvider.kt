/*
 * Supplies a newly constructed RsMutableLiveData for ShootResult values each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ShootResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ShootResultLiveDataProvider : Function0<RsMutableLiveData<ShootResult>> {
    override fun invoke(): RsMutableLiveData<ShootResult> {
        return RsMutableLiveData()
    }
}
