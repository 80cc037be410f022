/*
 * Shared state for updaters that push a firmware file to the device: a block size that falls back
 * to a default, a sent offset, a retransmission counter and a connect helper.
 */
package com.telnevia.lib.gimbal.ota

import android.content.Context
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.transport.GimbalConnection
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal abstract class BaseSendFileUpdater(context: Context, device: GimbalDevice, firmware: Firmware) : BaseUpdater(context, device, firmware), SendFileUpdater {

    /**
     * 一个包包含几个字节。如果小于等于0，使用默认值。
     */
    override var blockSize: Int = -1
        get() = if (field <= 0) defaultBlockSize else field

    var sentOffset: Int = 0
    var retransmitTimes: Int = 0

    override val retransmissionCount: Int
        get() = retransmitTimes

    override fun reset() {
        super.reset()
        // Only the retransmission counter is cleared here. sentOffset keeps its value.
        retransmitTimes = 0
    }

    /**
     * Uses the given connection unless it is null or the device connection state is 4. In those
     * cases the communicator creates and connects one.
     */
    fun connectDevice(connection: GimbalConnection?) {
        if (device.gimbalConnectionState != 4 && connection != null) {
            connection.connect()
        } else {
            gimbal.communicator?.createAndConnect(device, true)
        }
    }

}
