/*
 * Tracks one BLE connection and picks the GATT characteristics used to write and to receive data.
 * After a connection, the connect callback stores the gatt and device, then calls discoverServices
 * and then enableNotify, which needs the notify characteristic that discovery picked. Discovery
 * uses only the fff0 service when the gatt has one; otherwise it scans every service that is
 * neither ignored nor 180a. Incoming notifications go to the RsBleCallback together with the
 * stored device model.
 */
package com.lansaren.android.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.lansaren.android.ble.fast.BleManager
import com.lansaren.android.ble.fast.callback.BleNotifyCallback
import com.lansaren.android.ble.fast.data.BleDevice
import com.lansaren.android.ble.fast.exception.BleException
import com.lansaren.android.log.RsLog
import java.util.Locale
import java.util.UUID

class FastBle(val callback: RsBleCallback) : IBle {
    internal val tag: String = "FastBle@" + hashCode()
    internal var bluetoothGatt: BluetoothGatt? = null
    internal var bleDevice: BleDevice? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    private var deviceInfoService: BluetoothGattService? = null
    internal var bleDeviceModel: BleDeviceModel? = null
    private val services: MutableList<BluetoothGattService> = mutableListOf()
    private val ignoredServices: MutableList<String> = mutableListOf()

    /**
     * Matches in lowercase, so names in ignoredServices must be stored lowercase to match.
     */
    private fun isIgnoredService(name: String): Boolean {
        return ignoredServices.contains(name.lowercase(Locale.getDefault()))
    }

    /**
     * From one service, keeps the fff3 notify characteristic and the first write-without-response
     * characteristic. If none exists, it falls back to a plain write characteristic.
     */
    private fun chooseCharacteristics(gattService: BluetoothGattService) {
        gattService.characteristics.forEach {
            val properties = it.properties
            if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                RsLog.logE("$tag 发现NOTIFY特征值${it.uuid}")
                // Only the full fff3 UUID is kept; other notify characteristics are just logged.
                if (it.uuid.toString() == "0000fff3-0000-1000-8000-00805f9b34fb") {
                    notifyCharacteristic = it
                }
            }
            if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) {
                RsLog.logE("$tag 发现Write Without Response特征值${it.uuid}")
                // discoverServices clears this only once, before all services are scanned, so the
                // first match across every scanned service wins.
                if (writeCharacteristic == null) {
                    writeCharacteristic = it
                }
            }
        }
        // This fallback loop does not break, so among plain write characteristics the last one
        // wins.
        if (writeCharacteristic == null) {
            gattService.characteristics.forEach {
                RsLog.logE("$tag 发现Witer特征值${it.uuid}")
                if (it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) {
                    writeCharacteristic = it
                }
            }
        }
    }

    /**
     * Clears the chosen characteristics and copies the gatt's services. Run this after
     * bluetoothGatt is set; if it is null, the list stays empty and nothing is chosen.
     */
    internal fun discoverServices() {
        services.clear()
        writeCharacteristic = null
        notifyCharacteristic = null
        bluetoothGatt?.let {
            services.addAll(it.services)
        }
        // When fff0 exists, this loop only prunes ignored services and records 180a.
        // Characteristics come from fff0 alone.
        bluetoothGatt?.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))?.let {
            val iterator = services.iterator()
            while (iterator.hasNext()) {
                val gattService = iterator.next()
                // Characters 4 to 8 of a UUID string hold the 16-bit short id;
                // 0000180a-0000-1000-8000-00805f9b34fb gives 180a.
                val name = gattService.uuid.toString().substring(4, 8)
                if (isIgnoredService(name)) {
                    iterator.remove()
                    continue
                }
                if (name.lowercase(Locale.getDefault()) == "180a") {
                    deviceInfoService = gattService
                    RsLog.logE("$tag 搜索到180a服务")
                    continue
                }
            }
            chooseCharacteristics(it)
        } ?: run {
            val iterator = services.iterator()
            while (iterator.hasNext()) {
                val gattService = iterator.next()
                val name = gattService.uuid.toString().substring(4, 8)
                if (isIgnoredService(name)) {
                    iterator.remove()
                    continue
                }
                // The 180a service is kept in services but stored as deviceInfoService and
                // skipped, so its characteristics are never chosen.
                if (name.lowercase(Locale.getDefault()) == "180a") {
                    deviceInfoService = gattService
                    RsLog.logE("$tag 搜索到180a服务")
                    continue
                }
                // Each remaining service is scanned in order, so a write characteristic found in
                // an earlier service stays chosen.
                chooseCharacteristics(gattService)
            }
        }
    }

    /**
     * Subscribes through BleManager with the notify characteristic's service UUID and its own
     * UUID. If no device is set or discovery found no fff3 characteristic, it only logs.
     */
    internal fun enableNotify() {
        if (bleDevice != null && notifyCharacteristic != null) {
            BleManager.getInstance().notify(
                bleDevice,
                notifyCharacteristic!!.service.uuid.toString(),
                notifyCharacteristic!!.uuid.toString(),
                object : BleNotifyCallback() {
                    override fun onNotifySuccess() {
                        RsLog.logE("$tag onNotifySuccess ${bleDevice!!.name}")
                    }

                    override fun onNotifyFailure(exception: BleException?) {
                        RsLog.logE(
                            "$tag onNotifyFailure ${bleDevice!!.name} " +
                                    "${exception?.code} ${exception?.description}"
                        )
                    }

                    // Passes the raw bytes and a String decoded from them as UTF-8. bleDeviceModel
                    // must already be set, which the connect callback does before enableNotify.
                    override fun onCharacteristicChanged(data: ByteArray?) {
                        RsLog.logE("$tag onCharacteristicChanged ${bleDevice!!.name}")
                        if (data != null) {
                            callback.onMessageReceived(
                                bleDeviceModel!!,
                                String(data), data
                            )
                        }
                    }
                }
            )
        } else {
            RsLog.logE("$tag onNotifyExeFail $bleDevice $writeCharacteristic")
        }
    }
}
