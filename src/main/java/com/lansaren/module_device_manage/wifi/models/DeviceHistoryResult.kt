/*
 * Holds a set of devices, deduplicated by bssId through DeviceInfo equality, plus an optional
 * error.
 */
package com.lansaren.module_device_manage.wifi.models

import androidx.annotation.Keep
import com.lansaren.android.model.RsException

@Keep
data class DeviceHistoryResult(
    val deviceInfoList: Set<DeviceInfo>,
    val rsException: RsException? = null
)
