/*
 * Streams an input stream to the device in chunks of at most mMaximumPacketByte bytes, issuing one
 * GATT write per chunk. Before each write it waits out the pause flag and the send interval. When
 * FACP2 is set it also waits for a credit in mSendPacket. It then waits until mDeviceBusy is false
 * and sets the flag again just before writing. The loop ends at end of stream or when the scope is
 * cancelled.
 */
package com.brinovia.ble.bean

import android.bluetooth.BluetoothGattCharacteristic
import com.brinovia.common.utils.MsgLogger
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.sendPackets(stream: InputStream, wrapper: BluetoothDeviceWrapper, characteristic: BluetoothGattCharacteristic) {
    stream.use {
        var length = 0
        // Percent is bytes sent over this initial count; e.g. 400 of 1000 bytes gives 40.
        val total = stream.available()
        MsgLogger.e("BLE sendFile mMaximumPacketByte => ${wrapper.mMaximumPacketByte}")
        val buffer = ByteArray(wrapper.mMaximumPacketByte)
        var size = 0
        while (stream.read(buffer).also { size = it } != -1 && isActive) {
            // 如果是 暂停则暂停
            while (wrapper.mPauseSend && isActive) {
                delay(0)
            }
            // Continuing re-tests the loop condition, which fails once the scope is cancelled,
            // ending the send.
            if (!isActive) {
                continue
            }
            length += size
            wrapper.mWriteCharacteristic?.value = buffer.copyOfRange(0, size)
            delay(wrapper.mSendInterval)

            // With FACP2 each packet spends one credit, and the loop waits while none remain.
            if (wrapper.FACP2) {
                while (wrapper.mSendPacket <= 0) {
                    delay(0)
                }
                wrapper.mSendPacket--
            }
            while (wrapper.mDeviceBusy) {
                delay(0)
            }
            wrapper.mFscBleCentralCallbacks.packetSend(
                wrapper.mAddress,
                String(characteristic.value),
                characteristic.value
            )
            wrapper.mFscBleCentralCallbacks.sendPacketProgress(
                wrapper.mAddress,
                ((length.toFloat() / total) * 100).toInt(),
                characteristic.value
            )
            // Setting busy before the write makes the next chunk wait at the busy loop until the
            // flag is cleared elsewhere.
            synchronized(wrapper.mDeviceBusyLock) { wrapper.mDeviceBusy = true }

            wrapper.mBluetoothGatt.writeCharacteristic(characteristic)
        }
    }
}
