/*
 * Logs a click in the storage tip dialog as a "DeviceStorageTipDialogClick" dig event, using a
 * device id fixed when the logger is built.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.DigRequest
import org.json.JSONObject

class TipDialogClickLogger(
    private val port: ShootFragPort,
    private val deviceId: String
) : (Int) -> Unit {
    override fun invoke(clickName: Int) {
        // The JSON string payload holds project_id and offline_id from the port's project data,
        // plus device_id and the click_name index passed in.
        port.digVModel.dig(
            DigRequest(
                "DeviceStorageTipDialogClick",
                JSONObject()
                    .put("project_id", port.projectDataModel.projectId)
                    .put("offline_id", port.projectDataModel.offlineId)
                    .put(
                        "device_id",
                        deviceId
                    )
                    .put("click_name", clickName)
                    .toString(),
                "DeviceStorageTipDialogClick"
            )
        )
    }
}
