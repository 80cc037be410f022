/*
 * Builds framed command packets and either queues them as BaseRequest objects through the request
 * processor or writes them straight to a device through the gimbal's writer. Every builder ends in
 * buildPacket, which lays out a fixed header ending in the route id, a two-byte word holding the
 * command id and request type, a frame byte, a two-byte length, the body and a two-byte CRC. The
 * queue helpers use type 1 for set commands and type 2 for queries. Direct sends skip the queue
 * and do nothing when no writer is present.
 */
package com.telnevia.lib.gimbal.request

import cn.wandersnail.commons.util.MathUtils

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.CommandUtils

/**
 * 请求构造与发送器
 */
class RequestSender {
    @JvmField
    val gimbal = Gimbal.getInstance()

    /**
     * 以类型2加入请求队列，带二级id
     */
    fun queueRequest2(taskParams: TaskParams, routeId: Int, cmdId: Int, subCmdId: Int, vararg body: Byte) {
        // The sub id goes into the command key and also into the packet, where it becomes the
        // first body byte.
        enqueue(
            taskParams,
            false,
            CommandUtils.formatCommandKey(cmdId, subCmdId, 2),
            buildPacketWithPrefix(routeId, 2, cmdId, 0, subCmdId, *body)
        )
    }

    /**
     * 以类型2加入请求队列，不带二级id
     */
    fun queueRequest2NoSub(taskParams: TaskParams, routeId: Int, cmdId: Int, vararg body: Byte) {
        // Passes -1 as the key's sub id, and the body is sent without a prefix byte.
        enqueue(taskParams,
            false,
            CommandUtils.formatCommandKey(cmdId, -1, 2), buildPacket(routeId, 2, cmdId, 0, *body)
        )
    }

    fun enqueue(taskParams: TaskParams, setCommand: Boolean, reqTag: String, bytes: ByteArray) {
        val request = BaseRequest(taskParams, reqTag, setCommand)
        request.bytes = bytes
        Gimbal.getInstance().requestProcessor.enqueue(request)
    }

    /**
     * 以指定类型直接发送到指定路由
     */
    fun sendToDevice(device: GimbalDevice?, routeId: Int, subCmdId: Int, cmdId: Int, vararg body: Byte) {
        // subCmdId fills the request-type position in both the command key and the packet, not a
        // sub id slot.
        gimbal.writerHolder?.write(
            CommandUtils.formatCommandKey(cmdId, -1, subCmdId),
            device,
            *buildPacket(routeId, subCmdId, cmdId, 0, *body)
        )
    }

    /**
     * 以类型0直接发送到指定路由
     */
    fun sendToDeviceType0(device: GimbalDevice?, routeId: Int, cmdId: Int, vararg body: Byte) {
        gimbal.writerHolder?.write(
            CommandUtils.formatCommandKey(cmdId, -1, 0),
            device, *buildPacket(routeId, 0, cmdId, 0, *body)
        )
    }

    /**
     * 发送到0路由，用于遥感命令发送
     */
    fun sendJoystickControl(device: GimbalDevice?, ctrlSrc: Boolean, yaw: Int, pitch: Int) {
        val bytes = ByteArray(5)
        // Pitch is sign-flipped when the device's joystick property reports isPitchSameAsVb2, and
        // yaw is never altered.
        val p = if (device?.properties?.joystickControlProperty?.isPitchSameAsVb2 == true) -pitch else pitch
        val bs1 = MathUtils.numberToBytes(false, yaw.toLong(), 2)
        val bs2 = MathUtils.numberToBytes(false, p.toLong(), 2)
        // Body layout: byte 0 is 1 or 0 from ctrlSrc, bytes 1–2 hold yaw and bytes 3–4 hold pitch,
        // each value cut to two bytes.
        bytes[0] = if (ctrlSrc) 1 else 0
        bytes[1] = bs1[0]
        bytes[2] = bs1[1]
        bytes[3] = bs2[0]
        bytes[4] = bs2[1]
        gimbal.writerHolder?.write(
            CommandUtils.formatCommandKey(14, -1, 0),
            device, *buildPacket(0, 0, 14, 0, *bytes)
        )
    }

    /**
     * 构造带二级id的请求报文
     */
    fun buildPacketWithPrefix(
        device: Int,
        commType: Int,
        commandId: Int,
        serialId: Int,
        subId: Int,
        vararg body: Byte
    ): ByteArray {
        val dataBuf = ByteArray(body.size + 1)
        // toByte keeps only the low 8 bits of subId. For example, a 2-byte body becomes a 3-byte
        // data area that starts with the sub id.
        dataBuf[0] = subId.toByte()
        System.arraycopy(body, 0, dataBuf, 1, body.size)
        return buildPacket(device, commType, commandId, serialId, *dataBuf)
    }

    /**
     * 构造请求报文
     *
     * @param requestType 报文类型
     * @param commandId   报文ID
     * @param body        具体数据
     * @return 返回构造的请求字节数组
     */
    fun buildPacket(device: Int, requestType: Int, commandId: Int, flag: Int, vararg body: Byte): ByteArray {
        val dataLength = body.size
        // There are eleven fixed bytes: 4 header, 2 type/id, 1 frame, 2 length and 2 CRC. A 3-byte
        // body gives a 14-byte packet with data at indices 9–11 and the CRC at 12–13.
        val packetLength = 11 + dataLength
        // The request type sits from bit 13 upward and the command id in the low 13 bits. For
        // example, type 2 with id 14 gives 16384 | 14 = 16398, which is written into bytes 4–5.
        val requestPacket = ByteArray(packetLength)
        //包头
        System.arraycopy(byteArrayOf(165.toByte(), 90, 3, device.toByte()), 0, requestPacket, 0, 4)
        //命令类型及id
        System.arraycopy(
            MathUtils.numberToBytes(false, (commandId or (requestType shl 13)).toLong(), 2),
            0,
            requestPacket,
            4,
            2
        )
        //帧序号
        requestPacket[6] = flag.toByte()
        //数据长度
        System.arraycopy(MathUtils.numberToBytes(false, body.size.toLong(), 2), 0, requestPacket, 7, 2)
        //填充数据区
        if (dataLength > 0) {
            // Skipped for an empty body, which leaves the packet at 11 bytes with a length field
            // of 0.
            System.arraycopy(body, 0, requestPacket, 9, body.size)
        }
        //验证码
        val checkCode = MathUtils.numberToBytes(
            false,
            MathUtils.calcCRC_CCITT_XModem(requestPacket.copyOfRange(2, packetLength - 2)).toLong(),
            2
        )
        // The CRC covers index 2 up to the byte before the CRC slot, so it excludes the first two
        // header bytes and the CRC itself. For a 14-byte packet that is indices 2–11.
        requestPacket[requestPacket.size - 2] = checkCode[0]
        requestPacket[requestPacket.size - 1] = checkCode[1]
        return requestPacket
    }

    /**
     * 以类型3直接发送到指定路由
     */
    fun sendToDevice3(device: GimbalDevice?, routeId: Int, cmdId: Int, vararg body: Byte) {
        gimbal.writerHolder?.write(
            CommandUtils.formatCommandKey(cmdId, -1, 3),
            device, *buildPacket(routeId, 3, cmdId, 0, *body)
        )
    }

    /**
     * 以类型1加入请求队列（设置命令），带二级id
     */
    fun queueRequest1(taskParams: TaskParams, routeId: Int, cmdId: Int, subCmdId: Int, vararg body: Byte) {
        enqueue(
            taskParams,
            true,
            CommandUtils.formatCommandKey(cmdId, subCmdId, 1),
            buildPacketWithPrefix(routeId, 1, cmdId, 0, subCmdId, *body)
        )
    }

    /**
     * 以类型1加入请求队列（设置命令），不带二级id
     */
    fun queueRequest1NoSub(taskParams: TaskParams, routeId: Int, cmdId: Int, vararg body: Byte) {
        enqueue(
            taskParams,
            true,
            CommandUtils.formatCommandKey(cmdId, -1, 1), buildPacket(routeId, 1, cmdId, 0, *body)
        )
    }

    /**
     * 以类型4直接发送到指定路由
     */
    fun sendToDevice4(device: GimbalDevice?, routeId: Int, cmdId: Int, vararg body: Byte) {
        gimbal.writerHolder?.write(
            CommandUtils.formatCommandKey(cmdId, -1, 4),
            device, *buildPacket(routeId, 4, cmdId, 0, *body)
        )
    }

    /**
     * 以类型1直接发送到指定路由
     */
    fun sendToDevice1(device: GimbalDevice?, routeId: Int, cmdId: Int, vararg body: Byte) {
        gimbal.writerHolder?.write(
            CommandUtils.formatCommandKey(cmdId, -1, 1),
            device, *buildPacket(routeId, 1, cmdId, 0, *body)
        )
    }
}
