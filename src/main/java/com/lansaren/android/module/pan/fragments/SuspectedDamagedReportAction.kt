/*
 * Sends a dig request for a click on the suspected-damage snack bar, carrying click_name 2 and the
 * device, project and offline ids.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.DigRequest
import org.json.JSONObject

class SuspectedDamagedReportAction(
    private val deviceId: String,
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        val dig = JSONObject()
            .put(
                "click_name",
                2
            )
            .put("device_id", deviceId)
            .put("project_id", frag.projectDataModel.projectId)
            .put("offline_id", frag.projectDataModel.projectModel.projectOfflineId)
        // Its event name differs from the device-damaged dialog's, so the two sources can be told
        // apart even though both use click_name 2.
        frag.digVModel.dig(
            DigRequest(
                "onDeviceSuspectedDamagedSnackBarClick",
                dig.toString(),
                "onDeviceSuspectedDamagedSnackBarClick"
            )
        )
    }
}
