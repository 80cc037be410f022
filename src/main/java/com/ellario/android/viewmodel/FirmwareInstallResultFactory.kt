/*
 * Supplies a new RsMutableLiveData for a nullable pair of a nullable Boolean and a nullable String
 * per invocation.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object FirmwareInstallResultFactory : Function0<RsMutableLiveData<Pair<Boolean?, String?>?>>  {
    override fun invoke(): RsMutableLiveData<Pair<Boolean?, String?>?> = RsMutableLiveData();
}
