/*
 * Carries one outgoing gimbal command: its command key, target device and encoded bytes, plus the
 * task fields that the secondary constructor copies from TaskParams. send() stamps sendTime and
 * passes the bytes to the shared writer. Equality rests on tag, setCommand, reqTag, device and
 * byte content, and leaves out priority, ids, timing and extras.
 */
package com.telnevia.lib.gimbal.request

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.transport.GimbalDevice

import java.util.Arrays
import java.util.HashMap
import java.util.Objects

/**
 * 根据请求TAG检测，状态请求，request type为1或2
 */
open class BaseRequest(
    /**
     * 请求TAG，由请求ID、RequestType、子命令ID组成，参考：[com.telnevia.lib.gimbal.util.CommandUtils.formatCommandKey]
     */
    val reqTag: String,
    /**
     * 目标设备
     */
    val device: GimbalDevice,
    /**
     * 是否为设置命令
     */
    val setCommand: Boolean,
    val priority: Int,
) {
    /**
     * Stays 0 until updateQueryTime() sets it to the current wall-clock milliseconds.
     */
    var queryTime: Long = 0

    /**
     * 发送时间
     */
    var sendTime: Long = 0

    /**
     * 请求的字节数据
     */
    var bytes: ByteArray? = null

    /**
     * 原请求的TAG
     */
    var tag: String? = null

    /**
     * 请求ID
     */
    var requestId = 0

    /**
     * 子请求ID
     */
    var subId = 0

    /**
     * 是否超时后重新发送
     */
    var resendWhenTimeout = true

    val extras = HashMap<String, Any>()

    constructor(params: TaskParams, reqTag: String, setCommand: Boolean) : this(
        reqTag, params.device, setCommand, params.priority
    ) {
        tag = params.tag
        requestId = params.requestId
        subId = params.subId
        resendWhenTimeout = params.resendWhenTimeout
        // putAll copies the entries into this request's own map, so entries added to the
        // TaskParams map later are not seen here.
        extras.putAll(params.extras)
    }

    /**
     * 更新最后查询的时间
     */
    fun updateQueryTime() {
        queryTime = System.currentTimeMillis()
    }

    /**
     * 发送请求
     */
    open fun send() {
        // sendTime is stamped even when there is no writer or no bytes and nothing is written.
        sendTime = System.currentTimeMillis()
        Gimbal.getInstance().writerHolder?.run {
            bytes?.run {
                write(reqTag, device, *this)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseRequest) return false
        return tag == other.tag && setCommand == other.setCommand && reqTag == other.reqTag
                && device == other.device && Arrays.equals(bytes, other.bytes)
    }

    override fun hashCode(): Int {
        // tag is left out of the hash but kept in equals, so equal requests still produce equal
        // hashes because every hashed field also takes part in equals.
        return Objects.hash(setCommand, reqTag, device) * 31 + Arrays.hashCode(bytes)
    }
}
