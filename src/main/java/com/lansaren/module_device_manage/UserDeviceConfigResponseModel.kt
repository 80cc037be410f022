/*
 * Device record of type, serial number and running status with its UserDeviceConfigModel config;
 * @Keep preserves its names.
 */
package com.lansaren.module_device_manage

import androidx.annotation.Keep

@Keep
data class UserDeviceConfigResponseModel(
    val type: String,
    val serial_number: String,
    val running_status: String,
    val config: UserDeviceConfigModel
)
