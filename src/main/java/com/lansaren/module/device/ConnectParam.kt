/*
 * Holds the device type, device info and timeout for one connection attempt. The constructor is
 * private, so instances are made through Builder.
 */
package com.lansaren.module.device

import com.lansaren.android.model.DeviceType
import com.lansaren.module_device_manage.wifi.models.DeviceInfo

data class ConnectParam private constructor(val deviceType: DeviceType, val deviceInfo: DeviceInfo, val timeout: Timeout) {

    class Builder(private val deviceType: DeviceType, private val deviceInfo: DeviceInfo) {

        /**
         * Unless setTimeout is called, build uses the shared TimeoutOfInfinity.instance.
         */
        private var timeout: Timeout = TimeoutOfInfinity.instance

        fun setTimeout(timeout: Timeout): Builder {
            this.timeout = timeout
            return this
        }

        fun build(): ConnectParam {
            return ConnectParam(deviceType, deviceInfo, timeout)
        }
    }
}
