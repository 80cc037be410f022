/*
 * Holds a device's wifi status; all fields default to empty, zero or unknown, so
 * PoincareDeviceWifiInfo() means nothing known.
 */
package com.lansaren.android.model

data class PoincareDeviceWifiInfo(
    val deviceName: String = "",
    val deviceWifiState: PoincareDeviceWifiState = PoincareDeviceWifiState.unknown,
    val deviceConnectedWifiName: String = "",
    val deviceWifiErrorCode: Int = 0,
    val deviceWifiErrorMsg: String = "",
    val deviceWifiToWlanState: PoincareDeviceWifiToWlanState = PoincareDeviceWifiToWlanState.unknown
)
