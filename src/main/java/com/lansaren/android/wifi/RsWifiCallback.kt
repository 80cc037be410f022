/*
 * Listener contract for scan and connection events; RsWifiManager relays each event through
 * postWrapped to the implementations added with addCallback.
 */
package com.lansaren.android.wifi

interface RsWifiCallback {
    fun onStartScan()
    fun onStopScan()

    /**
     * 发现设备
     * 每一次扫描都会调用
     */
    fun onDeviceFound(wifiDeviceModels: List<WifiDeviceModel>)

    /**
     * 连接wifi
     * 当连接的wifi更换时会刷新
     */
    fun onConnected(wifiDeviceModel: WifiDeviceModel)

    /**
     * 断开
     */
    fun onDisconnected(wifiDeviceModel: WifiDeviceModel)
}
