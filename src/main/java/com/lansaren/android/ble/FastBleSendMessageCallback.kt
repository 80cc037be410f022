/*
 * Logs the result of a BLE write under the assigned FastBle's tag. Neither outcome is passed to
 * the RsBleCallback.
 */
package com.lansaren.android.ble

import com.lansaren.android.ble.fast.callback.BleWriteCallback
import com.lansaren.android.ble.fast.exception.BleException
import com.lansaren.android.log.RsLog

/**
 * 发送消息回调
 */
open class FastBleSendMessageCallback : BleWriteCallback() {
    lateinit var ble: FastBle
    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
        RsLog.logE("${ble.tag} onWriteSuccess")
    }

    override fun onWriteFailure(exception: BleException?) {
        RsLog.logE("${ble.tag} onWriteFailure ${exception?.code} ${exception?.description}")
    }
}
