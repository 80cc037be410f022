package com.lansaren.android.model

/**
 * unknown is the PoincareDeviceWifiInfo default; renaming a constant changes its name() and
 * valueOf string.
 */
enum class PoincareDeviceWifiToWlanState {
    unknown,            //未知

    canNotToWLAN,       //无法切换WLAN

    needVerify,         //需输入密码切换

    connectToWLAN       //可直接切换
}
