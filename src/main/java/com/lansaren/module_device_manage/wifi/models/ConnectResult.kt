/*
 * Outcome of a connection attempt: state, device type, optional device details and optional error.
 */
package com.lansaren.module_device_manage.wifi.models

import androidx.annotation.Keep
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException

@Keep
data class ConnectResult(
    var state: State,
    val deviceType: DeviceType,
    val deviceInfo: DeviceInfo? = null,
    var rsException: RsException? = null
) {
    /**
     * False when deviceInfo is null; state is not consulted.
     */
    fun isConnected(): Boolean {
        return deviceInfo?.connected ?: false
    }
}
