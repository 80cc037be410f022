/*
 * Gathers helpers that parameter requesters share: reporting a request outcome to observers as a
 * response event, encoding a number as a two-byte array, and mapping a request code to a command
 * id. The three error helpers only add a fixed description before passing on to sendResponse,
 * which does nothing when no device is attached.
 */
package com.telnevia.lib.gimbal.request.params

import cn.wandersnail.commons.util.MathUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.request.ParamsRequester
import com.telnevia.lib.gimbal.request.ParamsRequesterBuilder
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal abstract class BaseParamsRequester(val device: GimbalDevice?, val builder: ParamsRequesterBuilder) : ParamsRequester {
    fun sendResponse(tag: String?, subId: Int, success: Boolean, description: String?) {
        device?.let {
            // Success is encoded as status 1 and failure as 2, and the last argument is always
            // false for events built here.
            val event = ResponseEvent(
                device,
                tag,
                subId,
                if (success) 1 else 2,
                false
            )
            // A null description is replaced so the event never carries null.
            event.description = description ?: ""
            Gimbal.instance.internalObservable.dispatchResponse(event)
        }
    }

    /**
     * The success flag is passed through unchanged, so the caller still decides the status even
     * though the description reports an error.
     */
    fun sendUnsupportedError(tag: String?, subId: Int, success: Boolean) {
        sendResponse(tag, subId, success,"不支持的请求")
    }

    fun sendFormatError(tag: String?, subId: Int, success: Boolean) {
        sendResponse(tag, subId, success,"参数格式错误")
    }

    fun sendNotConnectedError(tag: String?, subId: Int, success: Boolean) {
        sendResponse(tag, subId, success,"蓝牙连接不存在")
    }

    /**
     * 转换成2字节的数组
     */
    fun toBytes(number: Number): ByteArray {
        // The value is widened with toLong() first, so any Number subtype is accepted and
        // fractional parts are truncated.
        return MathUtils.numberToBytes(false, number.toLong(), 2)
    }

    /**
     * Codes not listed return -1, which callers must check for. The mapping is not in order: for
     * example 0x0A maps to 0x12 while 0x0C maps to 0x10.
     */
    fun toCommandId(code: Int): Int {
        return when (code) {
            0x01 -> 0x07
            0x02 -> 0x08
            0x03 -> 0x09
            0x04 -> 0x0A
            0x05 -> 0x0B
            0x06 -> 0x0C
            0x07 -> 0x0D
            0x08 -> 0x0E
            0x09 -> 0x0F
            0x0A -> 0x12
            0x0B -> 0x13
            0x0C -> 0x10
            0x0D -> 0x11
            0x0E -> 0x14
            0x0F -> 0x15
            0x1B -> 0x17
            0x34 -> 0x16
            0x35 -> 0x23
            0x51 -> 0x24
            0x60 -> 0x25
            0x61 -> 0x26
            0x62 -> 0x27
            0x65 -> 0x28
            0x68 -> 0x29
            else -> -1
        }
    }
}
