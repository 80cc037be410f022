/*
 * Reconnects the device's SPP socket for a retried OTA update and binds the service once it is
 * connected, making up to two attempts before reporting failure. After a first IOException, it
 * waits three seconds and rebuilds the socket. After a second one, it reports zero progress with
 * failed status and disconnects.
 */
package com.brinovia.spp.bean

import com.brinovia.common.utils.MsgLogger
import com.brinovia.ota.utils.XmodemUtils
import java.io.IOException
import kotlinx.coroutines.delay

suspend fun BluetoothDeviceWrapper.internalOtaRetryCoroutine() {
    delay(3000)
    try {
        // An open socket is closed and given time to settle before initSocket replaces it.
        if (mSocket?.isConnected == true){
            mSocket?.close()
            delay(3000)
        }

        initSocket()

        mSocket?.connect()

        MsgLogger.d("SPP internalOTA1 => ${mSocket?.isConnected}")
        if (mSocket?.isConnected == true){
            bindService()
        }
    } catch (e: IOException) {
        e.printStackTrace()
        try { //断开之后再次进行连接
            delay(3000)
            initSocket()

            mSocket?.connect()

            MsgLogger.d("SPP internalOTA2 => ${mSocket?.isConnected}")
            if (mSocket?.isConnected == true){
                bindService()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            mFscSppCentralCallbacks.otaProgressUpdate(
                mAddress, 0.0f, XmodemUtils.OTA_STATUS_FAILED
            )
            MsgLogger.e("SPP internalOTA => 升级失败断开连接")
            disconnect()
        }
    }
}
