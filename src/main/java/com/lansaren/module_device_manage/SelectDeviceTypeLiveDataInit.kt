/*
 * Creates a fresh MutableLiveData of device type, empty until a value is set.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.DeviceType

object SelectDeviceTypeLiveDataInit : () -> MutableLiveData<DeviceType> {
    override fun invoke(): MutableLiveData<DeviceType> {
        return MutableLiveData()
    }
}
