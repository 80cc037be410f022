/*
 * Reports the Wi-Fi mode with an optional SSID, passphrase and IPv4 address.
 */
package com.lansaren.module_device_manage.bluetooth.poincare

import androidx.annotation.Keep

@Keep
data class WifiStatusModel(
    val Mode: String, val SSID: String?, val Passphrase: String?, val IPv4: String?
)
