/*
 * Keeps a single shared set of listeners and passes each device message to all of them.
 */
package com.lansaren.module_device_manage.bluetooth

import com.lansaren.android.ble.BleDeviceModel

object BluetoothCallbackCenter {

    /**
     * Created on first use; LinkedHashSet makes dispatch follow registration order and ignores a
     * second registration of the same listener.
     */
    private val callbacks by lazy { LinkedHashSet<BluetoothCallback>() }

    fun registerCallback(bluetoothCallback: BluetoothCallback) {
        callbacks.add(bluetoothCallback);
    }

    fun dispatchMessage(bleDeviceModel: BleDeviceModel, message: String, data: ByteArray?) {
        callbacks.forEach {
            it.onDeviceMessage(bleDeviceModel, message, data)
        }
    }


    fun unregisterCallback(bluetoothCallback: BluetoothCallback) {
        callbacks.remove(bluetoothCallback)
    }
}
