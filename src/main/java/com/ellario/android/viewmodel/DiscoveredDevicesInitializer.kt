/*
 * Factory lambda that creates a new live-data holder for a list of Bluetooth devices, with no
 * starting value, on each call.
 */
package com.ellario.android.viewmodel

import android.bluetooth.BluetoothDevice
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val discoveredDevicesInitializer: () -> RsMutableLiveData<List<BluetoothDevice>> = {
    RsMutableLiveData<List<BluetoothDevice>>()
}
