/*
 * Holds optional Wi-Fi country, AP mode and channel values, plus a callback that takes non-null
 * values.
 */
package com.lansaren.android.structure.viewmodel.model

import androidx.annotation.Keep

@Keep
data class WifiSettingModel(
    val country: String?,
    val wifiApMode: String?,
    val wifiApChannel: String?,
    val block: (country: String, wifiApMode: String, wifiApChannel: String) -> Unit
)
