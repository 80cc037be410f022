/*
 * Supplies a newly constructed RsMutableLiveData for ShootResult values, the same type the shoot
 * result provider uses.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ShootResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object DownloadTarLiveDataProvider : Function0<RsMutableLiveData<ShootResult>> {
    override fun invoke(): RsMutableLiveData<ShootResult> {
        return RsMutableLiveData()
    }
}
