package com.lansaren.android.device.galois

import com.lansaren.android.utils.NetWorkUtilKotlin

/**
 * 根据网络环境，获取相机提供下载服务的地址
 * 1. 如果当前wifi是相机的wifi，则使用获取到的相机wifi ip
 * 2. 否则（或获取不到ip时）使用默认ip 10.10.0.1
 */
suspend fun getDownloadUrlPath(): String {
    // 获取当前手机连接的wifi
    var directWifiName = NetWorkUtilKotlin.getDirectWifiName()
    // Starting empty lets isNullOrEmpty treat a non-camera network and a null or empty IP lookup
    // alike, both falling back to the fixed host.
    var directWifiIp: String? = ""
    // 连接的是相机wifi时，获取相机的wifi ip
    if (NetWorkUtilKotlin.isCameraWifi(directWifiName)) {
        directWifiIp = NetWorkUtilKotlin.getDirectWifiIp()
    }
    // 返回下载服务地址
    return "http://" + (if (directWifiIp.isNullOrEmpty()) "10.10.0.1" else directWifiIp) + "/download"
}
