/*
 * Callable action that publishes a device list captured at construction to the view model's
 * paired-devices holder, then logs how many devices the list holds.
 */
package com.ellario.android.viewmodel

import android.bluetooth.BluetoothDevice
import com.lansaren.android.log.RsLog

internal class ScanPairedDevicesAction(
    private val viewModel: RtkViewModel,
    private val devices: List<BluetoothDevice>
) : () -> Unit {
    override fun invoke() {
        viewModel._pairedDevices.value = devices
        RsLog.I("RtkViewModel Found ${devices.size} paired devices")
    }
}
