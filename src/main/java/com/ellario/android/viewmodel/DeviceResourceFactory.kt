/*
 * Supplies a new RsMutableLiveData for a nullable DeviceResource each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DeviceResource
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object DeviceResourceFactory : Function0<RsMutableLiveData<DeviceResource?>>  {
    override fun invoke(): RsMutableLiveData<DeviceResource?> = RsMutableLiveData();
}
