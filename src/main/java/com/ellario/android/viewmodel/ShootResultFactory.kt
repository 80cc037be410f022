/*
 * Supplies a new RsMutableLiveData for a nullable ShootResult on each invocation.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ShootResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ShootResultFactory : Function0<RsMutableLiveData<ShootResult?>>  {
    override fun invoke(): RsMutableLiveData<ShootResult?> = RsMutableLiveData();
}
