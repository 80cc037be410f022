/*
 * Creates a new, empty MutableLiveData holding a string on each call.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData

object InUsedWifiLiveDataInit : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> = MutableLiveData()
}
