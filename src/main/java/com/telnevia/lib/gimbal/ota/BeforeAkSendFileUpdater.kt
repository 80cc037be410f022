package com.telnevia.lib.gimbal.ota

import android.content.Context
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.transport.GimbalDevice

/**
 * G6发送文件升级（升级方式2，AK之前的协议）。
 *
 * This copy of the SDK holds no command of that protocol: neither the requesters
 * (GeneralParamsRequester, ParamSetRequester) nor the parsers know a file-block frame for it, so
 * the update is refused as unsupported when it starts, and nothing is sent to the device.
 */
internal class BeforeAkSendFileUpdater(context: Context, device: GimbalDevice, firmware: Firmware) :
    BaseSendFileUpdater(context, device, firmware) {

    override val defaultBlockSize: Int get() = 128

    override fun doStart() {
        onFail(FAIL_TYPE_UNSUPPORTED_UPDATE)
    }

    override fun onDataReceive(data: ByteArray) {
    }

    override fun updateProgressToComplete() {
    }
}
