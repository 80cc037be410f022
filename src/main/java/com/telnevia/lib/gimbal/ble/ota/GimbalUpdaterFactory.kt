/*
 * Chooses an updater from the update mode that the device's firmware properties give for this
 * firmware type: mode 0 gives EletUpdater, 7 BaiRuiUpdater, and 6 the DFU updater. Any other mode
 * gives null, so callers must handle a missing updater.
 */
package com.telnevia.lib.gimbal.ble.ota

import android.content.Context
import com.telnevia.lib.gimbal.ble.ota.bairui.BaiRuiUpdater
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.factory.UpdaterFactory
import com.telnevia.lib.gimbal.ota.Updater
import com.telnevia.lib.gimbal.transport.GimbalDevice

class GimbalUpdaterFactory : UpdaterFactory {
    override fun getUpdater(context: Context, device: GimbalDevice, firmware: Firmware): Updater? {
        return when (device.properties.firmwareProperty.getUpdateMode(firmware.type)) {
            0 -> {
                EletUpdater(context, device, firmware)
            }
            7 -> {
                BaiRuiUpdater(context, device, firmware)
            }
            6 -> {
                DfuUpdaterImpl(context, device, firmware)
            }
            else -> null
        }
    }
}
