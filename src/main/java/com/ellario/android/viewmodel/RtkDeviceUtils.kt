/*
 * Checks whether a Bluetooth device is a supported receiver by comparing its name with a fixed
 * model list, and picks a label for showing it.
 */
package com.ellario.android.viewmodel

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

import com.tencent.matrix.trace.core.AppMethodBeat

@SuppressLint("MissingPermission")
object RtkDeviceUtils {
    // Device model names recognised as RTK receivers.
    @JvmField
    val supportedModels = listOf("H10", "H11", "H20", "C20")

    fun isSupportedDevice(device: BluetoothDevice): Boolean {
        AppMethodBeat.i(133249)
        val isSupported = isSupportedModelName(device.name)
        AppMethodBeat.o(133249)
        return isSupported
    }

    fun isSupportedModelName(deviceName: String?): Boolean {
        AppMethodBeat.i(133246)
        // A null name gives false, and only whole names match, ignoring case: "h10" matches,
        // "H10-1234" does not.
        val isSupported = deviceName?.let { name ->
            supportedModels.any { it.equals(name, ignoreCase = true) }
        } == true
        AppMethodBeat.o(133246)
        return isSupported
    }

    fun getDisplayName(device: BluetoothDevice): String {
        AppMethodBeat.i(133267)
        // Falls back to the hardware address when the name is null, so the label is never null.
        val displayName = device.name ?: device.address
        AppMethodBeat.o(133267)
        return displayName
    }
}
