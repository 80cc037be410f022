/*
 * Base for updaters over Bluetooth LE; it casts the given device to BleDevice at construction, so
 * any other GimbalDevice throws ClassCastException.
 */
package com.telnevia.lib.gimbal.ble.ota

import android.content.Context
import com.telnevia.lib.gimbal.ble.BleDevice
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.ota.BaseUpdater
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal abstract class BleUpdater(context: Context, device: GimbalDevice, firmware: Firmware) : BaseUpdater(context, device, firmware) {
    protected val bleDevice : BleDevice = device as BleDevice
}
