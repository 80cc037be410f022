/*
 * Supplies a new RsMutableLiveData holder for a nullable CmosResult each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.CmosResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object CmosInfoFactory : Function0<RsMutableLiveData<CmosResult?>>  {
    override fun invoke(): RsMutableLiveData<CmosResult?> = RsMutableLiveData();
}
