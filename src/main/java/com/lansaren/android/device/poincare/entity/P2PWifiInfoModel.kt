package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * P2PWifi mode information.
 */
@Keep
data class P2PWifiInfoModel(
    val Enable: Boolean,// P2P enablement status.
    val IPv4: String,// P2P IPv4 address.
    val SSID: String,// P2P SSID name.
    val Frep: Int,// Frequency.
    val Passphrase: String,// Password.
    val PeerCount: Int,// Peer count.
)
