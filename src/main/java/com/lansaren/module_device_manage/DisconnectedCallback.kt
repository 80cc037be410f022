/*
 * Callback interface that reports a completed disconnect with the device's name.
 */
package com.lansaren.module_device_manage

/**
 * 断开连接回调
 */
interface DisconnectedCallback {
    fun onSuccess(deviceName:String)
}
