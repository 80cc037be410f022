/*
 * Reads and writes system parameters in three groups through one CommandSender. Each group has its
 * own request id (0x4D, 0x4E, 0x4F) and a frame prefix whose third byte differs (00, 01, 02). A
 * set sends paramId, a zero byte and the value as two bytes. A get sends only paramId as a byte.
 * In every call the priority argument is passed on as retryTimes.
 */
package com.telnevia.lib.gimbal.request.params

import cn.wandersnail.commons.util.MathUtils
import com.telnevia.lib.gimbal.request.SysParamsRequesterBuilder
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal class SysParamsRequesterModern @JvmOverloads constructor(
    device: GimbalDevice?,
    builder: SysParamsRequesterBuilder
) : SysParamsRequester(device, builder) {

    /**
     * One sender per requester instance, shared by all six get and set methods.
     */
    private val commandSender : CommandSender = CommandSender()

    override fun setParam77(
        tag: String?,
        paramId: Int,
        value: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    ) {
        // The value is turned into exactly two bytes, for example 300 becomes 0x01 and 0x2C,
        // ordered according to the first argument. Only these two bytes go into the frame, so
        // wider values cannot be carried.
        val data = MathUtils.numberToBytes(false, value.toLong(), 2)
        // paramId is passed both as subId and as the first payload item, followed by a zero and
        // the two value bytes, all after the set prefix.
        commandSender.sendCommandWithGet(
            needResendWhenTimeout = resendWhenTimeout,
            retryTimes = priority,
            device = device,
            tag = tag,
            requestId = 0x4D,
            subId = paramId,
            setPrefix = "A5 5A 00 08",
            paramId,
            0,
            data[0],
            data[1]
        )
    }

    /**
     * The get frame carries paramId truncated to a byte. The requestId and subId are the same as
     * in setParam77.
     */
    override fun getParam77(tag: String?, paramId: Int, resendWhenTimeout: Boolean, priority: Int) {
        commandSender.sendCommand(
            needResendWhenTimeout = resendWhenTimeout,
            retryTimes = priority,
            device = device,
            tag = tag,
            requestId = 0x4D,
            subId = paramId,
            prefix = "A5 5A 00 06",
            paramId.toByte()
        )
    }

    /**
     * Same payload layout as setParam77, but with request id 0x4F and the 02 prefix variant.
     */
    override fun setParam79(
        tag: String?,
        paramId: Int,
        value: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    ) {
        val data = MathUtils.numberToBytes(false, value.toLong(), 2)
        commandSender.sendCommandWithGet(
            needResendWhenTimeout = resendWhenTimeout,
            retryTimes = priority,
            device = device,
            tag = tag,
            requestId = 0x4f,
            subId = paramId,
            setPrefix = "A5 5A 02 08",
            paramId,
            0,
            data[0],
            data[1]
        )
    }

    /**
     * Mirrors getParam77 with request id 0x4F and the 02 prefix.
     */
    override fun getParam79(tag: String?, paramId: Int, resendWhenTimeout: Boolean, priority: Int) {
        commandSender.sendCommand(
            needResendWhenTimeout = resendWhenTimeout,
            retryTimes = priority,
            device = device,
            tag = tag,
            requestId = 0x4f,
            subId = paramId,
            prefix = "A5 5A 02 06",
            paramId.toByte()
        )
    }

    /**
     * Same layout again, using request id 0x4E and the 01 prefix, which sits between the 77 and 79
     * groups.
     */
    override fun setParam78(
        tag: String?,
        paramId: Int,
        value: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    ) {
        val data = MathUtils.numberToBytes(false, value.toLong(), 2)
        commandSender.sendCommandWithGet(
            needResendWhenTimeout = resendWhenTimeout,
            retryTimes = priority,
            device = device,
            tag = tag,
            requestId = 0x4E,
            subId = paramId,
            setPrefix = "A5 5A 01 08",
            paramId,
            0,
            data[0],
            data[1]
        )
    }

    /**
     * Mirrors getParam77 with request id 0x4E and the 01 prefix.
     */
    override fun getParam78(tag: String?, paramId: Int, resendWhenTimeout: Boolean, priority: Int) {
        commandSender.sendCommand(
            needResendWhenTimeout = resendWhenTimeout,
            retryTimes = priority,
            device = device,
            tag = tag,
            requestId = 0x4E,
            subId = paramId,
            prefix = "A5 5A 01 06",
            paramId.toByte()
        )
    }
}
