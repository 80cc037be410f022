package com.lansaren.android.model

/**
 * unknown is the PoincareDeviceWifiInfo default, so CapacityError carries it too.
 */
enum class PoincareDeviceWifiState {
    unknown,        // 未知
    notConnected,   // 未连接 wifi
    connectError,   // 设备连接 wifi 失败
    connected       // 已连接 wifi
}
