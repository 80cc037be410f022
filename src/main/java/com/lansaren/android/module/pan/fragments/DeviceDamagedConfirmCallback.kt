/*
 * Handles the center button of the device-damaged confirm dialog. It builds a JSON payload with
 * click_name 1 plus device, project and offline ids, sends it through the fragment's dig view
 * model, and then calls CaptureGlobal.canHandleProject with the current project model.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DigRequest
import com.lansaren.android.widget.ConfirmDialogLand
import org.json.JSONObject

internal class DeviceDamagedConfirmCallback(
    private val deviceId: String,
    private val frag: BaseShootFrag
) : ConfirmDialogLand.Callback() {
    
    override fun onCenterClick() {
        JSONObject()
            .put(
                "click_name",
                1
            )
            .put("device_id", deviceId)
            .put("project_id", frag.projectDataModel.projectId)
            .put("offline_id", frag.projectDataModel.projectModel.projectOfflineId)
            .apply {
                // Inside apply, this is the finished JSONObject, so the request carries its string
                // form; the event name fills both the first and the third argument.
                frag.digVModel.dig(
                    DigRequest(
                        "onDeviceDamagedDialogClick",
                        this.toString(),
                        "onDeviceDamagedDialogClick"
                    )
                )
            }
        CaptureGlobal.canHandleProject(frag.projectDataModel.projectModel)
    }
}
