/*
 * Reads a firmware-information characteristic from a connected BLE gimbal and hands the raw bytes
 * to a ByteArrayCallback. readFirmwareInfoCharacteristic looks up the library connection and
 * pushes one empty emission through an Observable into a FirmwareInfoObserver. That observer's
 * onNext scans the discovered GATT services and queues a single read request. The result comes
 * back through a CharacteristicReadCallback that the observer creates and points at itself, so it
 * reaches the caller through the observer's callback.
 */
package com.telnevia.lib.gimbal.ble

import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import com.telnevia.lib.gimbal.callback.ByteArrayCallback
import com.telnevia.lib.gimbal.request.BleExternalRequester
import com.telnevia.lib.gimbal.transport.GimbalDevice
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.UUID

internal class BleFirmwareRequester : BleExternalRequester {
    fun createFirmwareObserver(connection: Connection, callback: ByteArrayCallback?): Observer<Array<UUID?>> {
        return FirmwareInfoObserver(callback, connection)
    }

    override fun readFirmwareInfoCharacteristic(device: GimbalDevice, callback: ByteArrayCallback?) {
        // A device that is not a BleDevice, or one with no library connection, returns at once and
        // the callback is not called.
        val bleDevice = if (device is BleDevice) {
            device
        } else {
            return
        }
        val connection = EasyBLE.getInstance().getConnection(bleDevice) ?: return
        // The emitted empty array only triggers onNext, which never reads its contents.
        Observable.create { emitter: ObservableEmitter<Array<UUID?>> ->
            emitter.onNext(arrayOfNulls<UUID>(0))
            emitter.onComplete()
        }.subscribe(createFirmwareObserver(connection, callback))
    }

    class FirmwareInfoObserver(val callback: ByteArrayCallback?, val connection: Connection) : Observer<Array<UUID?>> {
        private var listener = CharacteristicReadCallback().apply {
            callbackHolder = this@FirmwareInfoObserver
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: Array<UUID?>) {
            // The secondary service is searched before the primary one. The first characteristic
            // whose low 64 bits equal the constant wins. If nothing matches, no request is sent
            // and the callback is never called.
            val serviceUuidArray = arrayOf(
                    BleUuidRegistry.secondaryServiceUuid,
                    BleUuidRegistry.primaryServiceUuid
            )
            for (serviceUuid in serviceUuidArray) {
                val iterable = connection.gattServices
                if (iterable != null) {
                    for (service in iterable) {
                        if (service.uuid == serviceUuid) {
                            for (characteristic in service.characteristics) {
                                if (characteristic.uuid.leastSignificantBits == 0x150A00FFFFFECA0L) {
                                    val request = RequestBuilderFactory().getReadCharacteristicBuilder(serviceUuid, characteristic.uuid)
                                            .setCallback(listener)
                                            .build()
                                    connection.execute(request)
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
    }
}
