/*
 * Outcome of a scan: state, device type, an optional error, and a replaceable device set
 * deduplicated by bssId.
 */
package com.lansaren.module_device_manage.wifi.models

import androidx.annotation.Keep
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException

@Keep
data class ScanResult(
    val state: State,
    val deviceType: DeviceType,
    var deviceInfoList: Set<DeviceInfo>? = null,
    val rsException: RsException? = null
)
