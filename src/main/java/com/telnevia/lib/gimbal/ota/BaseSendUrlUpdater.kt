/*
 * Shared retry and timeout handling for updaters that send the device a firmware URL. Both timeout
 * runnables end in checkRetryLimit or onFail, so the fifth counted timeout fails the update.
 */
package com.telnevia.lib.gimbal.ota

import android.content.Context
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.transport.GimbalConnection
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal abstract class BaseSendUrlUpdater(
        context: Context, device: GimbalDevice, firmware: Firmware)
    : BaseUpdater(context, device, firmware), SendUrlUpdater {

    val url: String = firmware.getUrl()?.replace(":80/", "/") ?: ""
    var isWifiConnecting: Boolean = false

    /**
     * 带上次数限制
     */
    var responseTimeoutCount: Int = 0

    /**
     * wifi连接超时
     */
    val wifiConnectTimeoutRunnable = Runnable {
        loge("wifi连接超时")
        isWifiConnecting = false
        if (checkRetryLimit()) {
            if (callback is SendUrlUpdater.Callback) {
                postToMain {
                    (callback as SendUrlUpdater.Callback).onWifiConnectTimeout()
                }
            }
        }
    }

    /**
     * 应答超时
     */
    val responseTimeoutRunnable = Runnable {
        onFail("进度或错误码应答超时")
    }

    fun reconnect(connection: GimbalConnection?) {
        // State is set to 20 before reconnecting. The connection choice matches connectDevice in
        // the file-sending base.
        state = 20
        if (device.gimbalConnectionState != 4 && connection != null) {
            connection.connect()
        } else {
            gimbal.communicator?.createAndConnect(device, true)
        }
    }

    fun logAndRetry(log: String, func: () -> Unit) {
        loge(log)
        if (checkRetryLimit()) {
            // 重试
            func()
        }
    }

    fun checkRetryLimit(): Boolean {
        // Each call counts one attempt. Calls 1 to 4 return true. From the fifth call on, onFail
        // runs and false is returned.
        responseTimeoutCount++
        if (responseTimeoutCount >= 5) {
            onFail("应答超时达到次数限制")
        }
        return responseTimeoutCount < 5
    }

}
