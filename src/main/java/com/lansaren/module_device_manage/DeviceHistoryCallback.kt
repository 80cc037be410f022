/*
 * Reports a success flag, with the RsException defaulting to null.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.model.RsException

interface DeviceHistoryCallback {

    fun onResult(success: Boolean, exception : RsException? = null)

}
