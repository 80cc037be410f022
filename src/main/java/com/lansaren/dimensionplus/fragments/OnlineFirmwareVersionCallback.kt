/*
 * Handles the server firmware-version response: an error is only logged, while data is passed to
 * the device update manager and the fragment's devices are refreshed. A response with neither
 * error nor data does nothing.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.mine.device.DeviceUpdateManager
import com.lansaren.dimensionplus.model.ServerFirmwareResponse
import com.lansaren.dimensionplus.net.DataRepository

internal class OnlineFirmwareVersionCallback(private val fragment: ProjectCreateFragment) : (DataRepository.RsData<ServerFirmwareResponse>) -> Unit {
    override fun invoke(response: DataRepository.RsData<ServerFirmwareResponse>) {
        val data = response.data
        val error = response.error
        if (error != null) {
            RsLog.logDefault("getServerFirmwareVersion failed= $response")
        } else if (data != null) {
            // The upgrade models are set before the devices are refreshed, both within one
            // postWrapped block.
            postWrapped {
                DeviceUpdateManager.setUpgradeModels(data.list)
                refreshDevicesOf(fragment)
            }
        }
    }
}
