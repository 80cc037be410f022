/*
 * Reports whether the default Bluetooth adapter is on, and gives false when the device has none.
 */
package com.lansaren.android.utils

import android.bluetooth.BluetoothAdapter

object BluetoothUtils {
    fun isBluetoothEnabled(): Boolean {
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
    }
}
