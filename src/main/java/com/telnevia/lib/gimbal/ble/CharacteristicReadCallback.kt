/*
 * Forwards the result of a firmware characteristic read to the observer's callback: the bytes on
 * success, null on any failure.
 */
package com.telnevia.lib.gimbal.ble

import cn.wandersnail.ble.Request
import cn.wandersnail.ble.callback.ReadCharacteristicCallback

internal class CharacteristicReadCallback : ReadCharacteristicCallback {
    /**
     * This must be set before a read completes. FirmwareInfoObserver sets it when it builds this
     * listener.
     */
    lateinit var callbackHolder: BleFirmwareRequester.FirmwareInfoObserver

    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        callbackHolder.callback?.onCall(value)
    }

    override fun onRequestFailed(request: Request, errCode: Int, message: Any?) {
        callbackHolder.callback?.onCall(null)
    }
}
