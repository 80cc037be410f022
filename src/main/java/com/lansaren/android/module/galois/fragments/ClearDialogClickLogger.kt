/*
 * Logs a click in the storage clear dialog as a "DeviceStorageClearDialogClick" dig event, using
 * the port's project data and a device id fixed when the logger is built.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.DigRequest
import org.json.JSONObject

class ClearDialogClickLogger(
    private val port: ShootFragPort,
    private val deviceId: String
) : (Int) -> Unit {
    override fun invoke(clickName: Int) {
        // The payload is a JSON string with project_id, offline_id, device_id and the click_name
        // index passed in.
        port.digVModel.dig(
            DigRequest(
                "DeviceStorageClearDialogClick",
                JSONObject()
                    .put("project_id", port.projectDataModel.projectId)
                    .put("offline_id", port.projectDataModel.offlineId)
                    .put(
                        "device_id",
                        deviceId
                    )
                    .put("click_name", clickName)
                    .toString(),
                "DeviceStorageClearDialogClick"
            )
        )
    }
}
