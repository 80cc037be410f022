/*
 * Builds framed byte commands for a gimbal device and either writes them at once through the
 * gimbal's writer or wraps them in a DelayedQueryRequest for its request processor. Every frame
 * comes from buildFrame: four header bytes, a one-byte data length, the data, then a two-byte CRC.
 * buildFrameFromCommand parses a hex prefix string into that header, and buildPayload puts an
 * optional leading value byte before the data. The sendCommand family builds a string tag from
 * prefix and value and funnels through sendRequest or sendRequestWithGet into the private send,
 * which enqueues only for a non-null device whose connection state is 2. The WithGet variants also
 * build a query frame from the mapped prefix so a read can follow the write.
 */
package com.telnevia.lib.gimbal.request.params

import cn.wandersnail.commons.util.MathUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.request.DelayedQueryRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.CommandUtils

class CommandSender {
    /**
     * The shared Gimbal supplies the executor, writer holder and request processor that every send
     * path here relies on.
     */
    private val gimbal: Gimbal = Gimbal.getInstance()

    fun sendRepeatedly(
        resendTimes: Int,
        device: GimbalDevice?,
        prefix: String,
        subCommand: Int?,
        vararg data: Byte,
    ) {
        // Above one resend, the writes run on the gimbal executor so the 200 ms pauses never block
        // the caller; a count of 1, 0 or less writes once on the calling thread.
        if (resendTimes > 1) {
            gimbal.executorService.execute {
                for (i in 0 until resendTimes) {
                    // Each pass re-checks the connection, so the loop ends early once the device
                    // is null or its state is no longer 2; the frame is rebuilt on every pass.
                    if (device?.gimbalConnectionState == 2) {
                        val tag = CommandUtils.appendHexByte(prefix, subCommand)
                        val dataBytes = buildPayload(subCommand, *data)
                        val sendData = buildFrameFromCommand(prefix, *dataBytes)
                        // A null writerHolder skips the write silently through the safe call.
                        gimbal.writerHolder?.write(tag, device, *sendData)
                        Thread.sleep(200)
                    } else {
                        break
                    }
                }
            }
        } else {
            val tag = CommandUtils.appendHexByte(prefix, subCommand)
            val dataBytes = buildPayload(subCommand, *data)
            val sendData = buildFrameFromCommand(prefix, *dataBytes)
            gimbal.writerHolder?.write(tag, device, *sendData)
        }
    }

    /**
     * Writes once with no connection check; a non-null subCommand becomes both the appended tag
     * byte and the first payload byte.
     */
    fun send(
        device: GimbalDevice?,
        prefix: String,
        subCommand: Int?,
        vararg data: Byte,
    ) {
        val tag = CommandUtils.appendHexByte(prefix, subCommand)
        val dataBytes = buildPayload(subCommand, *data)
        val sendData = buildFrameFromCommand(prefix, *dataBytes)
        gimbal.writerHolder?.write(tag, device, *sendData)
    }

    fun sendJoystickControl(
        device: GimbalDevice?,
        isRateControl: Boolean,
        x: Int,
        y: Int,
    ) {
        // Rate control or protocolType 0 selects opcode 16, otherwise 17; a null device or
        // properties fails the comparison, so position control then uses 17.
        val op: Int = when {
            isRateControl -> 16
            device?.properties?.protocolType == 0 -> 16
            else -> 17
        }
        var tempY = y
        val xy = ByteArray(5)
        // Under rate control only the first byte is set (0xFF for x of 0, 0xF7 for positive x,
        // 0xFB for negative) and bytes 1 to 4 stay zero, so y is not sent.
        if (isRateControl && x == 0) {
            xy[0] = 0xFF.toByte()
        } else {
            if (isRateControl) {
                if (x > 0) {
                    xy[0] = 0xF7.toByte()
                } else {
                    xy[0] = 0xFB.toByte()
                }
            } else {
                xy[0] = 0xFF.toByte()
                // In position mode y is negated when the joystick property asks for it, before
                // encoding.
                device?.properties?.joystickControlProperty?.let {
                    if (it.isPitchSameAsVb2) {
                        tempY = -y
                    }
                }
                // x and y are each cut to two bytes, so only their low 16 bits reach the frame.
                val xBytes = MathUtils.numberToBytes(false, x.toLong(), 2)
                val yBytes = MathUtils.numberToBytes(false, tempY.toLong(), 2)
                xy[1] = xBytes[0]
                xy[2] = xBytes[1]
                xy[3] = yBytes[0]
                xy[4] = yBytes[1]
            }
        }
        // Header A5 5A 00 op plus length 5 gives a 12-byte frame, and the A5 5A pair selects the
        // XModem CRC in buildFrame.
        val data = buildFrame(
            0xA5.toByte(),
            0x5A,
            0x00,
            op.toByte(),
            *xy.copyOf(5),
        )
        gimbal.writerHolder?.write("CONTROL_JOYSTICK", device, *data)
    }

    fun sendCommand(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        device: GimbalDevice?,
        tag: String?,
        requestId: Int,
        subId: Int,
        prefix: String,
        vararg data: Byte,
    ) {
        // The tag carries only the prefix; subId is passed through to the request unchanged.
        val reqTag = CommandUtils.appendHexByte(prefix, null)
        val sendData =
            buildFrameFromCommand(prefix, *data)
        sendRequest(needResendWhenTimeout, retryTimes, device, tag, reqTag, requestId, subId, sendData)
    }

    fun sendEmptyCommand(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        device: GimbalDevice?,
        tag: String?,
        requestId: Int,
        prefix: String,
    ) {
        val reqTag = CommandUtils.appendHexByte(prefix, null)
        val sendData =
            buildFrameFromCommand(prefix)
        // Sends a frame with zero data bytes (7 bytes total) and a subId of 0.
        sendRequest(needResendWhenTimeout, retryTimes, device, tag, reqTag, requestId, 0, sendData)
    }

    fun sendCommandWithValue(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        device: GimbalDevice?,
        tag: String?,
        requestId: Int,
        prefix: String,
        value: Int,
    ) {
        // value.toByte keeps the low 8 bits, so 0x1234 sends 0x34 as the first payload byte.
        val reqTag = CommandUtils.appendHexByte(prefix, value)
        val dataBytes = buildPayload(value)
        val sendData =
            buildFrameFromCommand(prefix, *dataBytes)
        sendRequest(needResendWhenTimeout, retryTimes, device, tag, reqTag, requestId, 0, sendData)
    }

    fun sendCommandWithValueAndData(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        device: GimbalDevice?,
        tag: String?,
        requestId: Int,
        prefix: String,
        value: Int,
        vararg data: Byte,
    ) {
        val reqTag = CommandUtils.appendHexByte(prefix, value)
        val dataBytes = buildPayload(value, *data)
        val sendData =
            buildFrameFromCommand(
                prefix,
                *dataBytes,
            )
        sendRequest(needResendWhenTimeout, retryTimes, device, tag, reqTag, requestId, 0, sendData)
    }

    fun sendRequest(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        device: GimbalDevice?,
        tag: String?,
        reqTag: String,
        requestId: Int,
        subId: Int,
        sendData: ByteArray,
    ) {
        // needGet is false, so the request carries no query frame, get tag or pending bytes.
        send(needResendWhenTimeout, retryTimes, false, device, tag, reqTag, null, requestId, subId, null, sendData, null)
    }

    fun sendRequestWithGet(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        device: GimbalDevice?,
        tag: String?,
        reqTag: String,
        reqTagGet: String,
        requestId: Int,
        subId: Int,
        lastSet: ByteArray,
        sendData: ByteArray,
        queryData: ByteArray,
    ) {
        // needGet is true, so the processor also receives the query frame and the last-set bytes.
        send(needResendWhenTimeout, retryTimes, true, device, tag, reqTag, reqTagGet, requestId, subId, lastSet, sendData, queryData)
    }

    private fun send(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        needGet: Boolean,
        device: GimbalDevice?,
        tag: String?,
        reqTag: String,
        reqTagGet: String?,
        requestId: Int,
        subId: Int,
        lastSetValue: ByteArray?,
        sendData: ByteArray,
        getData: ByteArray?,
    ) {
        // Requests for a null or not-connected device are dropped without being enqueued or
        // reported.
        if (device == null || device.gimbalConnectionState != 2) {
            return
        }
        val request = DelayedQueryRequest(reqTag, device, needGet, retryTimes)
        request.tag = tag
        request.requestId = requestId
        request.subId = subId
        request.pendingBytes = lastSetValue
        request.bytes = sendData
        request.queryBytes = getData
        request.writeTag = reqTagGet ?: ""
        request.resendWhenTimeout = needResendWhenTimeout
        gimbal.requestProcessor.enqueue(request)
    }

    /**
     * 帧：4字节头、数据长度、数据、2字节 CRC
     */
    fun buildFrame(
        b1: Byte,
        b2: Byte,
        b3: Byte,
        b4: Byte,
        vararg data: Byte,
    ): ByteArray {
        // Seven bytes of overhead: four header, one length, two CRC; five data bytes give a
        // 12-byte frame.
        val size = data.size + 7
        val frame = ByteArray(size)
        frame[0] = b1
        frame[1] = b2
        frame[2] = b3
        frame[3] = b4
        frame[4] = data.size.toByte()
        if (data.isNotEmpty()) {
            data.copyInto(frame, 5)
        }
        val crcIndex = size - 2
        // The CRC covers from index 2 up to the last data byte, so header bytes 0 and 1 are
        // excluded; for 5 data bytes that is indices 2 to 9.
        val crcData = frame.copyOfRange(2, crcIndex)
        // Only an A5 5A header uses the XModem CRC; any other first pair uses the 0xFFFF variant.
        val crc = if (b1 == 0xA5.toByte() && b2 == 0x5A.toByte()) {
            MathUtils.calcCRC_CCITT_XModem(crcData)
        } else {
            MathUtils.calcCRC_CCITT_0xFFFF(crcData)
        }
        // The two CRC bytes fill the last two positions of the frame.
        val crcBytes = MathUtils.numberToBytes(false, crc.toLong(), 2)
        frame[crcIndex] = crcBytes[0]
        frame[size - 1] = crcBytes[1]
        return frame
    }

    /**
     * With a null value the result has the same contents as dataBytes; otherwise the value's low
     * byte leads, so value 3 with data [0x10] gives [0x03, 0x10].
     */
    fun buildPayload(value: Int?, vararg dataBytes: Byte): ByteArray {
        val data = if (value == null) {
            ByteArray(dataBytes.size)
        } else {
            val bytes = ByteArray(dataBytes.size + 1)
            bytes[0] = value.toByte()
            bytes
        }
        if (dataBytes.isNotEmpty()) {
            dataBytes.copyInto(data, if (value == null) 0 else 1)
        }
        return data
    }

    /**
     * 命令前缀解析为4字节帧头
     */
    fun buildFrameFromCommand(prefix: String, vararg dataBytes: Byte): ByteArray {
        // Only the first four parsed bytes are used as the frame header.
        val bytes = CommandUtils.parseHexBytes(prefix, 4)
        return buildFrame(bytes[0], bytes[1], bytes[2], bytes[3], *dataBytes)
    }

    /**
     * 发送命令，同时发送获取命令
     *
     * @param value    命令值（读命令（key）），长度为1字节
     */
    fun sendCommandWithGet(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        device: GimbalDevice?,
        tag: String?,
        requestId: Int,
        subId: Int,
        setPrefix: String,
        value: Int,
        vararg bytes: Byte,
    ) {
        // The set tag and the get tag share the value byte but use different prefixes, the get one
        // via mapCmdPrefix.
        val reqTag = CommandUtils.appendHexByte(setPrefix, value)
        val reqTagGet = CommandUtils.appendHexByte(CommandUtils.mapCmdPrefix(setPrefix), value)
        // 设置值
        val sendDataBytes = buildPayload(value, *bytes)
        val sendData = buildFrameFromCommand(setPrefix, *sendDataBytes)
        // 获取值
        val getData =
            buildFrameFromCommand(CommandUtils.mapCmdPrefix(setPrefix), *buildPayload(value))
        // The raw bytes without the value byte become the request's pending bytes, while sendData
        // carries the value followed by them.
        sendRequestWithGet(needResendWhenTimeout, retryTimes, device, tag, reqTag, reqTagGet, requestId, subId, bytes, sendData, getData)
    }

    /**
     * 发送命令，同时发送获取命令
     *
     * @param value    命令值（读命令（key）），长度为1字节
     */
    fun sendCommandWithGetDefault(
        needResendWhenTimeout: Boolean,
        retryTimes: Int,
        device: GimbalDevice?,
        tag: String?,
        requestId: Int,
        setPrefix: String,
        value: Int,
        vararg bytes: Byte,
    ) {
        val reqTag = CommandUtils.appendHexByte(setPrefix, value)
        val reqTagGet = CommandUtils.appendHexByte(CommandUtils.mapCmdPrefix(setPrefix), value)
        // 设置值
        val sendDataBytes = buildPayload(value, *bytes)
        val sendData = buildFrameFromCommand(setPrefix, *sendDataBytes)
        // 获取值
        val getData =
            buildFrameFromCommand(CommandUtils.mapCmdPrefix(setPrefix), *buildPayload(value))
        // Same as sendCommandWithGet except that subId is always 0.
        sendRequestWithGet(needResendWhenTimeout, retryTimes, device, tag, reqTag, reqTagGet, requestId, 0, bytes, sendData, getData)
    }
}
