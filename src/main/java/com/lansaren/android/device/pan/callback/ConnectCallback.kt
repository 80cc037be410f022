/*
 * Listener that receives a connection outcome, so implementations must handle a null
 * ConnectResult.
 */
package com.lansaren.android.device.pan.callback

import com.lansaren.module_device_manage.wifi.models.ConnectResult

interface ConnectCallback {
    /**
     * 连接结果回调
     *
     * @param result 连接结果
     */
    fun onConnectResult(result: ConnectResult?)
}
