/*
 * Receives EasyBLE events for one device and forwards them to whatever listener and callback the
 * communicator currently holds. State changes for its own device become numeric codes on the
 * listener. At service discovery it also adds firmware support, enables notifications and resets
 * the writer's flags. Enabled notifications report the data channel open, characteristic changes
 * deliver raw bytes to the callback, and connect failures go to the listener. The listener is read
 * at each event rather than captured, so it follows the most recent connect.
 */
package com.telnevia.lib.gimbal.ble

import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.callback.ReadCharacteristicCallback
import com.telnevia.lib.gimbal.ble.ota.EletUpdater
import com.telnevia.lib.gimbal.callback.ByteArrayCallback
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.property.FirmwareProperty
import com.telnevia.lib.gimbal.transport.GimbalDevice
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Arrays
import java.util.UUID

/**
 * Ble的回调监听者
 */
internal class ConnectionObserver(
    val communicator: BleCommunicator,
    val device: Device
) : EventObserver {
    override fun onNotificationChanged(
        request: Request,
        enabled: Boolean,
    ) {
        val notifyUuid = BleUuidRegistry.getNotifyUuid(device)
        val writeUuid = BleUuidRegistry.getWriteUuid(device)
        // Only an enabled notification on the registry's UUID pair for this device opens the data
        // channel; disabling reports nothing.
        if (request.service == notifyUuid && request.characteristic == writeUuid) {
            if (enabled) {
                communicator.getConnectionListener()?.onDataChannelOpen()
            }
        }
    }

    private fun enableEletUpdate(device: Device) {
        // Does nothing when the device has no connection or EletUpdater rejects it.
        EasyBLE.getInstance().getConnection(device)?.let {
            if (EletUpdater.isSupported(it)) {
                updateFirmwareCell(device, 0)
            }
        }
    }

    /**
     * Puts a read- and update-capable cell under the KEYBOARD firmware type, replacing any
     * existing entry for that key. Both callers pass upgrade mode 0.
     */
    private fun updateFirmwareCell(device: Device, upgradeMode: Int) {
        if (device is BleDevice) {
            device.properties.firmwareProperty.cells.put(
                Firmware.Type.KEYBOARD.value,
                FirmwareProperty.Cell().apply {
                    this.isReadSupported = true
                    this.isUpdateSupported = true
                    this.upgradeMode = upgradeMode
                }
            )
        }
    }

    /**
     * Wraps the connection's service UUID list in an Rx Observable and subscribes
     * ServiceUuidObserver, passing the byte handler below.
     */
    private fun readProductType(device: Device) {
        if (device is BleDevice) {
            EasyBLE.getInstance().getConnection(device)?.let { connection ->
                Observable.create(ObservableOnSubscribe<Array<UUID>> {
                    it.onNext(connection.gattServices.map { service -> service.uuid }.toTypedArray())
                }).subscribe(createReadObserver(connection, object : ByteArrayCallback {
                        override fun onCall(value: ByteArray?) {
                            value?.let {
                                // A null value does nothing. With the marker, byte 5 above 1
                                // stores bytes 4 and 5, and only byte 4 equal to 2 adds the cell.
                                // Bytes are signed, so 0x90 reads as -112 and stores nothing.
                                // Without the marker, only model Vimble2S gets the cell.
                                if (it.size >= 6 && Arrays.equals(byteArrayOf(0x43, 0x50, 0x44, 0x4D), it.copyOfRange(0, 4))) { // CPDM
                                    if (it[5] > 1) {
                                        device.properties.realProductType = intArrayOf(it[4].toInt(), it[5].toInt())
                                    }
                                    if (it[4].toInt() != 2) {
                                        return
                                    }
                                } else if (device.properties.model != "Vimble2S") {
                                    return
                                }
                                updateFirmwareCell(device, 0)
                            }
                        }
                    }))
            }
        }
    }

    private fun createReadObserver(connection: Connection, callback: ByteArrayCallback?): Observer<Array<UUID>> {
        return ServiceUuidObserver(callback, connection)
    }

    private class ServiceUuidObserver(
        private val callback: ByteArrayCallback?,
        private val connection: Connection
    ) : Observer<Array<UUID>> {
        override fun onSubscribe(d: Disposable) {
        }

        private class CharacteristicReadCallback : ReadCharacteristicCallback {
            /**
             * owner must be assigned before either callback fires, or reading it throws
             * UninitializedPropertyAccessException.
             */
            lateinit var owner: ServiceUuidObserver
            override fun onCharacteristicRead(request: Request, value: ByteArray) {
                owner.callback?.onCall(value)
            }

            override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
                owner.callback?.onCall(null)
            }
        }

        override fun onNext(uuids: Array<UUID>) {
        }

        override fun onError(e: Throwable) {
            // An error in the Observable reports null, which the handler treats as nothing to do.
            callback?.onCall(null)
        }

        override fun onComplete() {
        }
    }

    override fun onConnectionStateChanged(device: Device) {
        // Events for any device other than the one this observer was created for are ignored, and
        // unlisted states produce no call.
        if (this.device == device) {
            val listener = communicator.getConnectionListener()
            when (device.connectionState) {
                ConnectionState.CONNECTING -> {
                    listener?.onConnectionStateChange(1)
                }
                ConnectionState.DISCONNECTED, ConnectionState.RELEASED -> {
                    listener?.onConnectionStateChange(3)
                }
                ConnectionState.SERVICE_DISCOVERED -> {
                    // The KEYBOARD cell from enableEletUpdate is in place before the listener
                    // hears the state change. Notifications are enabled and writer flags cleared
                    // only after that call.
                    enableEletUpdate(device)
                    readProductType(device)

                    listener?.onConnectionStateChange(2)
                    /*
                    透传BLE收到的数据.
                    */
                    BleManager.INSTANCE.toggleNormalNotification(device, true)
                    // 连接前需清空上一次通信的标志位
                    BleManager.INSTANCE.getWriter().resetWriteOptions()
                }
                else -> {
                }
            }
        }
    }

    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray,
    ) {
        // Unlike state changes, this is not filtered to the observer's own device.
        if (device is GimbalDevice) {
            communicator.getCallback()?.onDataReceive(device, value)
        }
    }

    override fun onConnectFailed(device: Device, errorCode: Int) {
        // The error code and device are not passed on to the listener.
        communicator.getConnectionListener()?.onConnectFailed()
    }
}
