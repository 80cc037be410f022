/*
 * Exposes DeviceVModel's selected-type LiveData as a function. Every call returns that same
 * mutable instance, so writes reach DeviceVModel.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.DeviceType

object SelectDeviceTypeSource : () -> MutableLiveData<DeviceType?> {
    override fun invoke(): MutableLiveData<DeviceType?> {
        return DeviceVModel.mutableSelectDeviceType
    }
}
