/*
 * Connection event data class that carries a device type and a device id.
 */
package com.lansaren.android.model

data class EventConnectionStart(
    val deviceType: DeviceType,
    val deviceId: String
) : ConnectionEventModel()
