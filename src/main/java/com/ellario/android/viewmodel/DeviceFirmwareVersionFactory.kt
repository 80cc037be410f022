/*
 * Supplies a new RsMutableLiveData for a nullable list of nullable RsDeviceSoftware entries on
 * each invocation.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object DeviceFirmwareVersionFactory : Function0<RsMutableLiveData<List<RsDeviceSoftware?>?>>  {
    override fun invoke(): RsMutableLiveData<List<RsDeviceSoftware?>?> = RsMutableLiveData();
}
