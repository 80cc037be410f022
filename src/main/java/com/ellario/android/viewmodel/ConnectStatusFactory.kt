/*
 * Supplies a new RsMutableLiveData holding a nullable ConnectStatus on each invocation, so every
 * call returns a distinct instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ConnectStatusFactory : Function0<RsMutableLiveData<ConnectStatus?>>  {
    override fun invoke(): RsMutableLiveData<ConnectStatus?> = RsMutableLiveData();
}
