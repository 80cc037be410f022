/*
 * Supplies a new RsMutableLiveData for a nullable CancelShootResult each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ShootCancelResultFactory : Function0<RsMutableLiveData<CancelShootResult?>>  {
    override fun invoke(): RsMutableLiveData<CancelShootResult?> = RsMutableLiveData();
}
