package com.lansaren.module.device

/**
 * 偏好一个指定设备。需要传入指定设备的 id
 * @param deviceId 要匹配的设备 id
 */
open class PreferOfDevice(deviceId: String) : Prefer()
