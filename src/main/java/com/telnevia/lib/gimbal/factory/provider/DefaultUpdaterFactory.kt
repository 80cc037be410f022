/*
 * Picks an OTA updater for a firmware image from the device's update mode for that firmware type.
 * Modes 2 and 4 get the BeforeAk file and URL updaters, and 3 and 5 get the Ak file and URL
 * updaters. Any other mode defers to the communicator's updater factory.
 */
package com.telnevia.lib.gimbal.factory.provider

import android.content.Context
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.factory.UpdaterFactory
import com.telnevia.lib.gimbal.ota.AkSendFileUpdater
import com.telnevia.lib.gimbal.ota.AkSendUrlUpdater
import com.telnevia.lib.gimbal.ota.BeforeAkSendFileUpdater
import com.telnevia.lib.gimbal.ota.BeforeAkSendUrlUpdater
import com.telnevia.lib.gimbal.ota.Updater
import com.telnevia.lib.gimbal.transport.GimbalDevice

class DefaultUpdaterFactory : UpdaterFactory {

    override fun getUpdater(context: Context, device: GimbalDevice, firmware: Firmware): Updater? {
        // This is fetched before the when so the else branch can use it. If the communicator or
        // its factory is null, unknown modes yield null.
        val factory = Gimbal.getInstance().communicator?.updaterFactory()
        return when (device.properties.firmwareProperty.getUpdateMode(firmware.type)) {
            2 ->
                BeforeAkSendFileUpdater(context, device, firmware)
            4 ->
                BeforeAkSendUrlUpdater(context, device, firmware)
            3 ->
                AkSendFileUpdater(context,
                    device,
                    if (firmware.type === Firmware.Type.KEYBOARD) {
                        // For KEYBOARD firmware on a device whose model is "REMOTE", the image is
                        // re-typed as REMOTE with the same uri. Other models get a new Firmware
                        // with the same type and uri.
                        when (device.properties.model) {
                            "REMOTE" -> {
                                Firmware(Firmware.Type.REMOTE, firmware.uri)
                            }
                            else -> Firmware(firmware.type, firmware.uri)
                        }
                    } else {
                        firmware
                    })
            5 ->
                AkSendUrlUpdater(context, device, firmware)
            else ->
                factory?.getUpdater(context, device, firmware)
        }
    }

}
