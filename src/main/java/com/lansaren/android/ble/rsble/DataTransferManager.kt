/*
 * Moves bytes over a BLE GATT link through RsGattManager. initialize finds a write characteristic
 * and a notify characteristic, first by fixed UUIDs and then by properties, and turns on
 * notifications. sendData cuts outgoing data into packets that fit the MTU and queues them, while
 * incoming notifications go straight to the listener. Only one write is in flight at a time:
 * processNextSend sends one packet and sets writing, and the GATT write callback must be passed to
 * onDataWritten, which clears the flag and then sends the next packet or reports the result. Call
 * setMtu before sending so packets match the negotiated size.
 */
package com.lansaren.android.ble.rsble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.lansaren.android.log.RsLog
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 数据传输处理类
 */
class DataTransferManager(val gattManager: RsGattManager) {

    // 服务UUID常量
    companion object {
        /**
         * These fixed UUIDs are tried first; the property-based search runs only if either lookup
         * fails.
         */
        const val SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb" // 主服务UUID
        const val WRITE_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb" // 写特征UUID
        const val NOTIFY_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb" // 通知特征UUID
    }

    // 写入特征
    var writeCharacteristic: BluetoothGattCharacteristic? = null

    // 通知特征
    var notifyCharacteristic: BluetoothGattCharacteristic? = null

    // 接收数据缓存
    val pendingBytes = mutableListOf<Byte>()

    // 发送队列
    val sendQueue = ConcurrentLinkedQueue<ByteArray>()

    /**
     * True from the moment a packet goes to gattManager until onDataWritten runs. While it is set,
     * processNextSend returns at once.
     */
    var writing = false
    // MTU大小
    private var mtu = 23

    // 单次发送最大字节数
    private var maxPacketSize = 20

    // 数据监听器
    private var listener: DataListener? = null

    interface DataListener {
        fun onData(data: ByteArray)
        fun onWriteResult(success: Boolean)
    }

    fun setListener(listener: DataListener?) {
        this.listener = listener
    }

    fun setMtu(mtu: Int) {
        this.mtu = mtu
        // 单包最大字节数为MTU减3
        maxPacketSize = mtu - 3
        RsLog.I("DataTransferManager setMtu: mtu=$mtu, maxPacketSize=$maxPacketSize")
    }

    @SuppressLint("MissingPermission")
    fun initialize(gattServices: List<BluetoothGattService>): Boolean {
        RsLog.I("DataTransferManager initialize: searching for characteristics")
        writeCharacteristic = gattManager.findCharacteristic(SERVICE_UUID, WRITE_CHAR_UUID)
        notifyCharacteristic = gattManager.findCharacteristic(SERVICE_UUID, NOTIFY_CHAR_UUID)

        if (writeCharacteristic == null || notifyCharacteristic == null) {
            RsLog.I("DataTransferManager initialize: characteristics not found, trying alternative search")
            findCharacteristicsAlternative(gattServices)
        }

        // Notifications are enabled only when both characteristics are found. A false result still
        // keeps whichever one was found.
        val success = writeCharacteristic != null && notifyCharacteristic != null
        RsLog.I("DataTransferManager initialize: success=$success")
        if (success) {
            enableNotification()
        }
        return success
    }

    @SuppressLint("MissingPermission")
    fun enableNotification() {
        val notifyChar = notifyCharacteristic ?: return
        // gattManager is addressed by UUID strings, so they are read from the characteristic
        // itself, which may have come from the fallback search instead of the fixed UUIDs.
        val serviceUuid = notifyChar.service.uuid.toString()
        val charUuid = notifyChar.uuid.toString()

        RsLog.I("DataTransferManager enableNotification: enabling notification")
        gattManager.setCharacteristicNotification(serviceUuid, charUuid, true)
    }

    @SuppressLint("MissingPermission")
    internal fun findCharacteristicsAlternative(gattServices: List<BluetoothGattService>) {
        // Services and characteristics are scanned in order, so the first characteristic with the
        // notify property is the one kept.
        for (service in gattServices) {
            for (characteristic in service.characteristics) {
                val properties = characteristic.properties

                // 查找写特征（支持WRITE或WRITE_NO_RESPONSE的特征）
                if (writeCharacteristic == null &&
                    ((properties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
                    (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)) {

                    writeCharacteristic = characteristic
                    RsLog.I("DataTransferManager findCharacteristicsAlternative: found write characteristic ${characteristic.uuid}")
                }

                // 查找通知特征
                if (notifyCharacteristic == null &&
                    (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {

                    notifyCharacteristic = characteristic
                    RsLog.I("DataTransferManager findCharacteristicsAlternative: found notify characteristic ${characteristic.uuid}")
                }

                // 如果两个特征都找到了，可以提前退出
                if (writeCharacteristic != null && notifyCharacteristic != null) {
                    return
                }
            }
        }
    }

    /**
     * Returns false without queuing anything if no write characteristic is known. True means only
     * that the data was queued, not that it was delivered. An empty array is queued and written as
     * a zero-length packet.
     */
    fun sendData(data: ByteArray): Boolean {

        if (writeCharacteristic == null) {
            RsLog.I("DataTransferManager sendData: write characteristic is null")
            return false
        }

        RsLog.I("DataTransferManager sendData: sending ${data.size} bytes")

        // 将数据添加到发送队列（处理分包）
        if (data.size > maxPacketSize) {
            // 如果数据大于最大包大小，需要分包
            splitAndSend(data)
        } else {
            // 否则直接添加到队列
            sendQueue.offer(data)
        }

        // 开始发送
        processNextSend()
        return true
    }

    // 处理下一个发送
    @SuppressLint("MissingPermission")
    fun processNextSend() {
        // 如果正在写入，不处理新的发送请求
        if (writing) {
            return
        }

        // 从队列中取出下一个要发送的数据
        val nextData = sendQueue.poll()
        // With nothing queued, the listener is told the send succeeded.
        if (nextData == null) {
            listener?.onWriteResult(true)
            return
        }


        // 标记为正在写入
        writing = true

        // 写入数据
        val writeChar = writeCharacteristic
        if (writeChar != null) {
            // The UUIDs are read again from the characteristic for every packet.
            val serviceUuid = writeChar.service.uuid.toString()
            val charUuid = writeChar.uuid.toString()

            RsLog.I("DataTransferManager processNextSend: writing ${nextData.size} bytes, hex=${BluetoothUtils.bytesToHex(nextData)}")
            // The result comes back later through onDataWritten. Until then, further sendData
            // calls only add to the queue.
            gattManager.writeCharacteristic(serviceUuid, charUuid, nextData)
        }
    }

    // 分包发送数据
    private fun splitAndSend(data: ByteArray) {
        // With maxPacketSize 20, a 45-byte array becomes packets for bytes 0-19, 20-39 and 40-44.
        // The last packet is shorter, and all of them go behind anything already waiting in the
        // queue.
        var offset = 0
        while (offset < data.size) {
            val end = minOf(offset + maxPacketSize, data.size)
            val packet = data.copyOfRange(offset, end)
            sendQueue.offer(packet)
            offset = end
        }

        RsLog.I("DataTransferManager splitAndSend: split into ${sendQueue.size} packets")
    }

    // 数据接收处理
    fun onDataReceived(data: ByteArray) {
        RsLog.I("DataTransferManager onDataReceived: received ${data.size} bytes, hex=${BluetoothUtils.bytesToHex(data)}")
        // Each notification is forwarded as received, and nothing is gathered in pendingBytes
        // here.
        listener?.onData(data)
    }

    // 写入结果回调
    fun onDataWritten(success: Boolean) {
        // 标记写入完成
        writing = false

        // A failed write drops every queued packet, so the rest of a split message is never sent,
        // and the listener gets a single false result.
        if (!success) {
            RsLog.I("DataTransferManager onDataWritten: write failed")
            sendQueue.clear()
            listener?.onWriteResult(false)
            return
        }

        // 检查是否还有待发送的数据
        if (sendQueue.isEmpty()) {
            // 所有数据都已发送完成
            RsLog.I("DataTransferManager onDataWritten: all data sent")
            // Success is reported once, after the last queued packet has been written.
            listener?.onWriteResult(true)
        } else {
            // 立即尝试发送下一个数据包
            processNextSend()
        }
    }

    /**
     * Clears the state of the current link, so sendData returns false until initialize finds the
     * characteristics again. The MTU and the listener are kept.
     */
    fun reset() {
        sendQueue.clear()
        pendingBytes.clear()
        writing = false
        writeCharacteristic = null
        notifyCharacteristic = null
    }
}
