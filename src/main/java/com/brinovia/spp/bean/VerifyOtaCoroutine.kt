/*
 * Reconnects the SPP socket after three seconds, runs internalOTA, then cancels startSend. A
 * failed connect releases the socket and retries once after another three seconds, and a second
 * IOException propagates to the caller.
 */
package com.brinovia.spp.bean

import com.brinovia.common.utils.MsgLogger
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

suspend fun BluetoothDeviceWrapper.verifyOtaCoroutine(startSend: CoroutineScope) {
    delay(3000)
    initSocket()
    try {
        mSocket?.connect()
    } catch (e: IOException) {
        releaseSppSocket()
        delay(3000)
        initSocket()
        mSocket?.connect()
    }
    MsgLogger.d("SPP internalVerifyOTA packetReceived: -----------------")
    internalOTA()
    startSend.cancel()
}
