/*
 * Factory lambda that creates a new live-data holder for a list of Bluetooth devices each time it
 * is invoked.
 */
package com.ellario.android.viewmodel

import android.bluetooth.BluetoothDevice
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val pairedDevicesInitializer: () -> RsMutableLiveData<List<BluetoothDevice>> = {
    RsMutableLiveData<List<BluetoothDevice>>()
}
