/*
 * Forwards Wi-Fi connect and disconnect events, with their device model, to DeviceVModel. Scan
 * start, found devices and scan stop are received but ignored.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.wifi.RsWifiCallback
import com.lansaren.android.wifi.WifiDeviceModel

class NetListenerCallback : RsWifiCallback {
    override fun onStartScan() {
    }

    override fun onDeviceFound(wifiDeviceModels: List<WifiDeviceModel>) {
    }

    override fun onStopScan() {
    }

    override fun onConnected(wifiDeviceModel: WifiDeviceModel) {
        DeviceVModel.onWifiConnected(wifiDeviceModel)
    }

    override fun onDisconnected(wifiDeviceModel: WifiDeviceModel) {
        DeviceVModel.onWifiDisConnected(wifiDeviceModel)
    }
}
