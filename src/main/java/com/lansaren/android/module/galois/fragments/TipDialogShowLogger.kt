/*
 * Logs that the storage tip dialog was shown, as a "DeviceStorageTipDialogShow" dig event with the
 * device id given at construction.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.DigRequest
import org.json.JSONObject

class TipDialogShowLogger(
    private val port: ShootFragPort,
    private val deviceId: String
) : () -> Unit {
    override fun invoke() {
        // Unlike the click loggers, this payload has no click_name, only project_id, offline_id
        // and device_id.
        port.digVModel.dig(
            DigRequest(
                "DeviceStorageTipDialogShow",
                JSONObject()
                    .put("project_id", port.projectDataModel.projectId)
                    .put("offline_id", port.projectDataModel.offlineId)
                    .put(
                        "device_id",
                        deviceId
                    )
                    .toString(),
                "DeviceStorageTipDialogShow"
            )
        )
    }
}
