/*
 * Wraps one boolean answer to whether binding is permitted.
 */
package com.lansaren.module_device_manage

import androidx.annotation.Keep

@Keep
data class DeviceCheckModel (
    var allow:Boolean //是否可以绑定设备
)
