/*
 * Holds an operation field and optional Wi-Fi status; @Keep preserves the property names.
 */
package com.lansaren.module_device_manage.bluetooth.poincare

import androidx.annotation.Keep

@Keep
internal data class BleMessageModel(
    val OP: String?, val WiFi: WifiStatusModel?
)
