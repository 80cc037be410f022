package com.lansaren.module.device

/**
 * @param deviceId 要匹配的设备 id
 * @param timeout  超时时间
 */
class PreferOfDeviceWithTimeout(val deviceId: String, val timeout: Timeout) : PreferOfDevice(deviceId)
