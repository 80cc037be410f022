/*
 * Returns a new RsMutableLiveData for DeviceChangeResult values each time it is invoked, so every
 * holder owns its instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DeviceChangeResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object DeviceChangeResultLiveDataFactory : () -> RsMutableLiveData<DeviceChangeResult> {

    override fun invoke(): RsMutableLiveData<DeviceChangeResult> {
        return RsMutableLiveData()
    }

}
