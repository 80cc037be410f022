/*
 * Creates a fresh, empty MutableLiveData of connect results each time it is invoked.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.module_device_manage.wifi.models.ConnectResult

object InUsedDeviceLiveDataInit : () -> MutableLiveData<ConnectResult> {
    override fun invoke(): MutableLiveData<ConnectResult> = MutableLiveData()
}
