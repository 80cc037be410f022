/*
 * When invoked with a non-null scan id, it first reports a click event to the dig view model, then
 * records the scan with the algorithm model. A null id does nothing, and the context argument is
 * unused.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context
import com.lansaren.android.model.DigRequest
import org.json.JSONObject

private class ScanIdSelectedCallback(
    private val scanId: String?,
    private val port: ShootParentFragPort
) :
    (Context) -> Unit {
    override fun invoke(context: Context) {
        if (scanId != null) {
            val projectId = port.projectDataModel.projectId()
            val projectOfflineId = port.projectDataModel.projectInfo().projectOfflineId
            // With no live value or no device info, this falls back to an empty string, so the
            // device_id key is still present in the JSON.
            val deviceId = port.projectDataModel.projectModelLiveData.value?.deviceInfo?.deviceId ?: ""
            port.digVModelOf().report(
                DigRequest(
                    type = "onTarHashCheckedDialogClickItem",
                    action = JSONObject()
                        .put("project_id", projectId)
                        .put("offline_id", projectOfflineId)
                        .put("scanID", scanId)
                        .put("device_id", deviceId)
                        .put("click_name", 1)
                        .toString(),
                    tag = "onTarHashCheckedDialogClickItem"
                )
            )
            // Records the scan under the project's model id and user id, with the scan count
            // passed as a decimal string.
            port.algorithmModelOf()
                .recordScan(port.projectDataModel.modelId(), scanId, port.projectDataModel.scanCount().toString(), port.projectDataModel.userId())
        }
    }
}
