/*
 * Bundles the per-task settings that BaseRequest's secondary constructor copies: tag, device, ids,
 * priority, the resend flag and an extras map. Equality, hash and toString cover the six
 * constructor fields but not extras.
 */
package com.telnevia.lib.gimbal.request

import com.telnevia.lib.gimbal.transport.GimbalDevice

import java.util.HashMap

class TaskParams @JvmOverloads constructor(
    /**
     * 任务的标签
     */
    val tag: String?,
    /**
     * 目标设备
     */
    val device: GimbalDevice,
    /**
     * 请求ID
     */
    val requestId: Int,
    /**
     * 子请求id
     */
    var subId: Int,
    /**
     * 优先级
     */
    val priority: Int,
    /**
     * 是否在请求超时后，重新发送请求
     */
    var resendWhenTimeout: Boolean
) {
    val extras = HashMap<String, Any>()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskParams) return false
        return tag == other.tag && device == other.device && requestId == other.requestId && subId == other.subId && priority == other.priority && resendWhenTimeout == other.resendWhenTimeout
    }

    /**
     * The hash follows the 31-multiplier pattern over the same fields as equals, with a null tag
     * counting as 0. Reassigning subId or resendWhenTimeout changes the hash.
     */
    override fun hashCode(): Int {
        var result = tag?.hashCode() ?: 0
        result = 31 * result + device.hashCode()
        result = 31 * result + requestId
        result = 31 * result + subId
        result = 31 * result + priority
        result = 31 * result + if (resendWhenTimeout) 1 else 0
        return result
    }

    override fun toString(): String {
        return "TaskParams(tag=$tag, device=$device, requestId=$requestId, subId=$subId, priority=$priority, isResendWhenTimeout=$resendWhenTimeout)"
    }
}
