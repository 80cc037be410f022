/*
 * Handles a help-guide click on the chooser by first recording an analytics event with the
 * project, offline, device and click identifiers, then passing the capture-mode help URL to
 * CaptureGlobal.startDownload. The chooser dialog it receives is neither read nor dismissed.
 */
package com.lansaren.android.module.galois.fragments

import androidx.fragment.app.FragmentActivity
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DigRequest
import com.lansaren.android.ui.dialog.RsUiChooseDialog
import org.json.JSONObject

internal class ShootFragPortHelpClick(private val port: ShootFragPort) : (RsUiChooseDialog) -> Unit{
    override fun invoke(p1: RsUiChooseDialog) {
        val connectResult = port.commonShootVModel.connectResult.value
        // A null at any step from connectResult through deviceInfo to scanResultModel gives a null
        // device_id, and JSONObject.put with a null value leaves that key out.
        val scanResultModel = connectResult?.let { result -> result.deviceInfo }?.let { deviceInfo ->
            deviceInfo.scanResultModel
        }
        val displayName = scanResultModel?.displayName
        val galoisShootDig = JSONObject()
            .put("project_id", port.projectDataModel.getProjectId())
            .put("offline_id", port.projectDataModel.getOfflineId())
            .put("device_id", displayName)
            .put("device_type", port.projectDataModel.deviceType)
            .put("click_name", 9)
        port.digVModel.dig(DigRequest("onHelpGuideClick", galoisShootDig.toString(), "onHelpGuideClick"))

        // A configured help URL is used first, and a null lookup falls back to the bundled string
        // resource.
        val url = CaptureGlobal.getStringValue("galoissdk_capture_modeset_help")
        // Requires the fragment to be attached to a FragmentActivity, because otherwise this cast
        // throws.
        val activity = port.context as FragmentActivity
        CaptureGlobal.startDownload(activity, 0,
                url ?: port.getString(com.lansaren.android.capture.base.R.string.rs_url_capture_mode_help))
    }
}
