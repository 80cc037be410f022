/*
 * Sends a dig request for a device-damaged dialog click, using the same event name as the confirm
 * callback but click_name 2.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.DigRequest
import org.json.JSONObject

class DeviceDamagedReportAction(
    private val deviceId: String,
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        // Only click_name differs from the confirm callback's payload, so it alone tells the two
        // buttons apart.
        val dig = JSONObject()
            .put(
                "click_name",
                2
            )
            .put("device_id", deviceId)
            .put("project_id", frag.projectDataModel.projectId)
            .put("offline_id", frag.projectDataModel.projectModel.projectOfflineId)
        
        // The payload goes out as its JSON string.
        frag.digVModel.dig(
            DigRequest(
                "onDeviceDamagedDialogClick",
                dig.toString(),
                "onDeviceDamagedDialogClick"
            )
        )
    }
}
