/*
 * Packs motion, app-status and camera-mode values into byte payloads and hands each payload
 * straight to one RequestSender through sendToDeviceType0, with a fixed pair of leading numbers
 * per command.
 */
package com.telnevia.lib.gimbal.request.params

import cn.wandersnail.commons.util.MathUtils
import com.telnevia.lib.gimbal.data.AppStatus
import com.telnevia.lib.gimbal.request.RequestSender
import com.telnevia.lib.gimbal.transport.GimbalDevice
import kotlin.experimental.or

/**
 * 控制请求器，用于发送控制指令。
 */
internal class ControlRequester(device: GimbalDevice?) : PushRequesterBase(device) {
    private val sender = RequestSender()
    override fun motionControl(course: Int, pitch: Int, roll: Int) {
        val bytes = ByteArray(6)
        val b1 = MathUtils.numberToBytes(false, course.toLong(), 2)
        val b2 = MathUtils.numberToBytes(false, pitch.toLong(), 2)
        val b3 = MathUtils.numberToBytes(false, roll.toLong(), 2)

        //params的长度是6，依次放入偏航、横滚、俯仰数据
        System.arraycopy(b1, 0, bytes, 0, 2)
        // The payload order is course, roll, pitch, which differs from the parameter order.
        // Swapping these copies would move the axes on the device.
        System.arraycopy(b3, 0, bytes, 2, 2)
        System.arraycopy(b2, 0, bytes, 4, 2)
        sender.sendToDeviceType0(device, 0, 0x71, *bytes)
    }

    override fun pushAppStatus(status: AppStatus) {
        val bytes = ByteArray(2)
        //前后台标识，0x00表示App没有在前台；0x01表示App在前台。
        bytes[0] = if (status.foreground) 0x01 else 0
        //bit0：菜单已打开；bit1：构图中的智能跟随
        if (status.menuOpened) bytes[1] = bytes[1] or 0b0000_0001
        // The two flags are independent bits, so a menu that is open together with smart follow
        // gives 0b11 in the second byte.
        if (status.smartFollowInComposition) bytes[1] = bytes[1] or 0b0000_0010
        sender.sendToDeviceType0(device, 4, 0x72, *bytes)
    }

    override fun pushCameraMode(mode: Int) {
        sender.sendToDeviceType0(device, 0x04, 0x1A, mode.toByte())
    }
}
