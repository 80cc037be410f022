/*
 * Fetches WIFI_P2P_SERVICE from the application and casts it to WifiP2pManager. A null service
 * would make the cast throw.
 */
package com.lansaren.module_device_manage

import android.content.Context
import android.net.wifi.p2p.WifiP2pManager
import com.lansaren.android.base.RsBase

internal object DeviceVModelWifiP2pManagerInit : () -> WifiP2pManager {
    override fun invoke(): WifiP2pManager {
        return RsBase.instance.application.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
    }
}
