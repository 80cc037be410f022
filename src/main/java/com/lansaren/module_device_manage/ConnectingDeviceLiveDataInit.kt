/*
 * Creates a new, empty MutableLiveData for connect results; it holds no value until one is set.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.module_device_manage.wifi.models.ConnectResult

object ConnectingDeviceLiveDataInit : () -> MutableLiveData<ConnectResult> {
    override fun invoke(): MutableLiveData<ConnectResult> = MutableLiveData()
}
