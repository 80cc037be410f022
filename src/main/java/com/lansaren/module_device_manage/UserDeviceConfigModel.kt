/*
 * Device config holding one add_indicator flag; @Keep preserves its names from shrinking.
 */
package com.lansaren.module_device_manage

import androidx.annotation.Keep

@Keep
data class UserDeviceConfigModel(
    val add_indicator: Boolean
)
