/*
 * Serializes Bluetooth GATT requests on one connection so that only one write, notification change
 * or MTU request is in flight at a time. Public calls wrap a request in a GattOperation, add it to
 * a queue and try to start it. The owner must forward the platform's GATT callbacks to the on*
 * methods. Those methods clear the pending flag, notify the listener and start the next queued
 * item. Characteristics are looked up in a map that onServicesDiscovered fills, so writes and
 * notification changes work only after a successful discovery.
 */
package com.lansaren.android.ble.rsble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.lansaren.android.log.RsLog
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Nothing here registers with the platform, so every completion reaches this object only through
 * the forwarding methods below.
 */
class RsGattManager {

    companion object {
        // 描述符UUID，用于启用通知
        private val CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    // 特征值映射，键为"服务UUID_特征值UUID"
    private val characteristics: MutableMap<String, BluetoothGattCharacteristic> = LinkedHashMap()
    /**
     * While this is null, processNextOperation starts nothing, and queued operations wait.
     */
    private var gatt: BluetoothGatt? = null
    private var listener: GattOperationListener? = null

    // 操作队列管理
    private val operationQueue = ConcurrentLinkedQueue<GattOperation>()
    /**
     * This is true from the moment an operation is issued until its completion callback arrives or
     * issuing it fails. While it is true, new operations only queue.
     */
    private var operationPending = false

    /**
     * GATT操作监听器接口
     */
    interface GattOperationListener {
        fun onServicesDiscovered(services: List<BluetoothGattService>)
        fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, value: ByteArray)
        fun onCharacteristicWritten(characteristic: BluetoothGattCharacteristic, success: Boolean)
        fun onCharacteristicNotified(characteristic: BluetoothGattCharacteristic, value: ByteArray)
        fun onDescriptorWritten(characteristic: BluetoothGattCharacteristic, success: Boolean)
        fun onMtuChanged(mtu: Int, success: Boolean)
    }

    /**
     * Each variant carries exactly what processNextOperation needs to make one platform call.
     */
    sealed class GattOperation {
        data class Read(val characteristic: BluetoothGattCharacteristic) : GattOperation()
        data class Write(val characteristic: BluetoothGattCharacteristic, val value: ByteArray) : GattOperation()
        data class EnableNotification(val characteristic: BluetoothGattCharacteristic, val enable: Boolean) : GattOperation()
        data class RequestMtu(val mtu: Int) : GattOperation()
    }

    /**
     * 设置GATT对象
     */
    fun setGatt(gatt: BluetoothGatt?) {
        if (gatt !== this.gatt) {
            // Characteristics belong to one connection and are found again by the next discovery.
            characteristics.clear()
        }
        this.gatt = gatt
        if (gatt == null) {
            // 当GATT为null时清空队列
            operationQueue.clear()
            // Resetting the flag together with the queue lets the next connection start its first
            // operation without waiting for a callback from the old one.
            operationPending = false
        }
    }

    /**
     * 设置监听器
     */
    fun setListener(listener: GattOperationListener?) {
        this.listener = listener
    }

    /**
     * 开始服务发现
     */
    @SuppressLint("MissingPermission")
    fun startServiceDiscovery(): Boolean {
        // Returns false when no gatt is set. The services themselves arrive later, through
        // onServicesDiscovered.
        val success = gatt?.discoverServices() ?: false
        RsLog.I("RsGattManager discoverServices: $success")
        return success
    }

    /**
     * 写入特征值
     */
    fun writeCharacteristic(serviceUuid: String, characteristicUuid: String, data: ByteArray): Boolean {
        // The lookup fails and nothing is queued if discovery has not yet succeeded or the UUID
        // strings differ in form from the stored keys.
        val characteristic = findCharacteristic(serviceUuid, characteristicUuid)
        if (characteristic == null) {
            RsLog.I("RsGattManager writeCharacteristic: characteristic not found")
            return false
        }

        // A true result means only that the write was queued. The outcome arrives later through
        // onCharacteristicWritten.
        return enqueueOperation(GattOperation.Write(characteristic, data))
    }

    /**
     * 设置特征值通知
     */
    fun setCharacteristicNotification(serviceUuid: String, characteristicUuid: String, enable: Boolean): Boolean {
        val characteristic = findCharacteristic(serviceUuid, characteristicUuid)
        if (characteristic == null) {
            RsLog.I("RsGattManager setCharacteristicNotification: characteristic not found")
            return false
        }

        // The outcome is reported through onDescriptorWritten, either from onDescriptorWrite or
        // directly from executeEnableNotification when no descriptor write is made.
        return enqueueOperation(GattOperation.EnableNotification(characteristic, enable))
    }

    /**
     * 请求MTU
     */
    fun requestMtu(mtu: Int): Boolean {
        // This needs no discovery. The negotiated size is reported through onMtuChanged.
        return enqueueOperation(GattOperation.RequestMtu(mtu))
    }

    /**
     * 查找特征值
     */
    fun findCharacteristic(serviceUuid: String, characteristicUuid: String): BluetoothGattCharacteristic? {
        // Uses the same format that onServicesDiscovered builds. For example, service "a" and
        // characteristic "b" give "a_b".
        val key = "${serviceUuid}_${characteristicUuid}"
        return characteristics[key]
    }

    /**
     * 将操作添加到队列
     */
    private fun enqueueOperation(operation: GattOperation): Boolean {
        operationQueue.offer(operation)
        processNextOperation()
        // Always returns true, whether the operation starts now or waits behind a pending one.
        return true
    }

    /**
     * 处理下一个操作
     */
    @SuppressLint("MissingPermission")
    private fun processNextOperation() {
        // Returning here leaves the operation queued. A later completion callback or enqueue picks
        // it up.
        if (operationPending || gatt == null) {
            return
        }

        val operation = operationQueue.poll() ?: return
        // The flag is set before the platform call, so a re-entrant enqueue sees the slot as
        // taken.
        operationPending = true

        // False when the platform refuses the call or it throws: no completion callback follows.
        val started = try {
            when (operation) {
                is GattOperation.Read -> {
                    RsLog.I("RsGattManager processNextOperation: Read")
                    gatt?.readCharacteristic(operation.characteristic) == true
                }
                is GattOperation.Write -> {
                    RsLog.I("RsGattManager processNextOperation: Write ${operation.value.size} bytes")
                    // The bytes are stored on the shared characteristic object only when this
                    // operation's turn comes. Queued writes to the same characteristic therefore
                    // do not overwrite each other early.
                    operation.characteristic.value = operation.value
                    gatt?.writeCharacteristic(operation.characteristic) == true
                }
                is GattOperation.EnableNotification -> {
                    RsLog.I("RsGattManager processNextOperation: EnableNotification ${operation.enable}")
                    executeEnableNotification(operation.characteristic, operation.enable)
                    true
                }
                is GattOperation.RequestMtu -> {
                    RsLog.I("RsGattManager processNextOperation: RequestMtu ${operation.mtu}")
                    gatt?.requestMtu(operation.mtu) == true
                }
            }
        } catch (e: Exception) {
            RsLog.I("RsGattManager processNextOperation error: ${e.message}")
            false
        }
        if (!started) {
            // The slot is freed and the listener is told the operation failed. The recursion then
            // tries each remaining item in turn.
            operationPending = false
            when (operation) {
                is GattOperation.Read -> Unit
                is GattOperation.Write -> listener?.onCharacteristicWritten(operation.characteristic, false)
                // executeEnableNotification reports its own failures.
                is GattOperation.EnableNotification -> Unit
                is GattOperation.RequestMtu -> listener?.onMtuChanged(operation.mtu, false)
            }
            // 尝试处理下一个操作
            processNextOperation()
        }
    }

    /**
     * 执行通知启用操作
     */
    @SuppressLint("MissingPermission")
    private fun executeEnableNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean) {
        // Every path that does not end in a descriptor write reports to the listener and releases
        // the slot itself, because no onDescriptorWrite will follow.
        try {
            // 1. 设置特征值通知
            val success = gatt?.setCharacteristicNotification(characteristic, enable) ?: false
            // The local enable failed, so the descriptor is left unwritten and the listener
            // receives false.
            if (!success) {
                RsLog.I("RsGattManager executeEnableNotification: setCharacteristicNotification failed")
                listener?.onDescriptorWritten(characteristic, false)
                operationPending = false
                processNextOperation()
                return
            }

            // 2. 获取描述符并写入
            val descriptor = characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID)
            if (descriptor != null) {
                // Only notification values are written, for both enable and disable. Indications
                // are never selected here.
                descriptor.value = if (enable) {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                } else {
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                }
                if (gatt?.writeDescriptor(descriptor) != true) {
                    RsLog.I("RsGattManager executeEnableNotification: writeDescriptor failed")
                    listener?.onDescriptorWritten(characteristic, false)
                    operationPending = false
                    processNextOperation()
                }
            } else {
                RsLog.I("RsGattManager executeEnableNotification: descriptor not found")
                // success is always true at this point. A characteristic without the config
                // descriptor is therefore reported as succeeded, with only the local setting
                // changed.
                listener?.onDescriptorWritten(characteristic, success)
                operationPending = false
                processNextOperation()
            }
        } catch (e: Exception) {
            RsLog.I("RsGattManager executeEnableNotification error: ${e.message}")
            listener?.onDescriptorWritten(characteristic, false)
            operationPending = false
            processNextOperation()
        }
    }

    // -------------------- GATT回调处理 --------------------

    /**
     * 处理服务发现完成
     */
    fun onServicesDiscovered(status: Int) {
        // On failure only a log line is written. The listener is not called and the map keeps its
        // earlier entries.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            val services = gatt?.services ?: emptyList()
            RsLog.I("RsGattManager onServicesDiscovered: found ${services.size} services")

            // 更新特征值映射
            services.forEach { service ->
                service.characteristics.forEach { characteristic ->
                    val key = "${service.uuid}_${characteristic.uuid}"
                    // The key is built from each UUID's toString, which findCharacteristic callers
                    // must reproduce exactly.
                    characteristics[key] = characteristic
                }
            }

            listener?.onServicesDiscovered(services)
        } else {
            RsLog.I("RsGattManager onServicesDiscovered: failed with status=$status")
        }
    }

    /**
     * 处理特征值读取完成
     */
    fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
        // The flag is cleared before the status check, so a failed read still frees the queue.
        // Failed reads reach no listener.
        operationPending = false
        if (status == BluetoothGatt.GATT_SUCCESS) {
            RsLog.I("RsGattManager onCharacteristicRead: success, ${value.size} bytes")
            listener?.onCharacteristicRead(characteristic, value)
        } else {
            RsLog.I("RsGattManager onCharacteristicRead: failed with status=$status")
        }

        // 处理下一个操作
        processNextOperation()
    }

    /**
     * 处理特征值写入完成
     */
    fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic, status: Int) {
        // Both success and failure are passed to the listener before the queue advances.
        operationPending = false
        val success = status == BluetoothGatt.GATT_SUCCESS
        RsLog.I("RsGattManager onCharacteristicWrite: success=$success")
        listener?.onCharacteristicWritten(characteristic, success)

        // 处理下一个操作
        processNextOperation()
    }

    /**
     * 处理特征值变化通知
     */
    fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        // Notifications arrive unrequested, so the pending flag and the queue are left untouched.
        RsLog.I("RsGattManager onCharacteristicChanged: ${value.size} bytes")
        listener?.onCharacteristicNotified(characteristic, value)
    }

    /**
     * 处理描述符写入完成
     */
    fun onDescriptorWrite(descriptor: BluetoothGattDescriptor, status: Int) {
        operationPending = false
        val success = status == BluetoothGatt.GATT_SUCCESS
        RsLog.I("RsGattManager onDescriptorWrite: success=$success")
        // If the descriptor has no parent characteristic, the listener is skipped, but the queue
        // still advances.
        val characteristic = descriptor.characteristic
        if (characteristic != null) {
            listener?.onDescriptorWritten(characteristic, success)
        }

        // 处理下一个操作
        processNextOperation()
    }

    /**
     * 处理MTU变化
     */
    fun onMtuChanged(mtu: Int, status: Int) {
        // The slot is released even on failure, and the mtu value is forwarded exactly as
        // received.
        operationPending = false
        val success = status == BluetoothGatt.GATT_SUCCESS
        RsLog.I("RsGattManager onMtuChanged: mtu=$mtu, success=$success")
        listener?.onMtuChanged(mtu, success)

        // 处理下一个操作
        processNextOperation()
    }
}
