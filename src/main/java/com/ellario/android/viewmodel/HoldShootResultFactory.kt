/*
 * Supplies a new RsMutableLiveData that pairs a nullable ShootResult with a nullable
 * ModuleException, so one posted value can carry a result or an error.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ShootResult
import com.lansaren.android.module.ModuleException
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object HoldShootResultFactory : Function0<RsMutableLiveData<Pair<ShootResult?, ModuleException?>?>>  {
    override fun invoke(): RsMutableLiveData<Pair<ShootResult?, ModuleException?>?> = RsMutableLiveData();
}
