/*
 * Acts on a verify-generate response for a project. An error or empty data shows the response
 * message. Allowed generation opens a non-cancelable confirm dialog whose Ok resubmits the server
 * project and whose Cancel dismisses it. A refusal reports a create-project error through
 * DigHelper and shows the refusal message.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.VerifyGenerateModel
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ProjectCreateVRLogParam
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.utils.DigHelper
import org.json.JSONObject

class VerifyGenerateAction(
    private val response: DataRepository.RsData<VerifyGenerateModel>,
    private val projectModel: ProjectModel,
    private val fragment: ProjectListFragment,
    private val localProjectModel: ProjectModel?,
    private val serverProjectId: String
) : () -> Unit {

    override fun invoke() {
        val data = response.data
        // Both an error and null data take this branch, so data is non-null below.
        if (response.error != null || data == null) {
            ToastUtil.showDialogToast(response.message)
        } else if (data.canGenerate) {
            // The body is filled before the dialog opens and is captured by ReSubmitAction, so Ok
            // sends the flag computed here.
            val jsonObject = JSONObject()
            // Direct submit only when every scan of a POINCARE project supports raw product data
            var poincareDirect = true
            // Non-POINCARE projects keep true; for POINCARE, scans with support [true, false,
            // true] give false, and an empty scan list gives true.
            if (projectModel.deviceType == DeviceType.POINCARE) {
                for (scanItem in projectModel.dynamicScanModels) {
                    if (!scanItem.isSupportProductRawData) {
                        poincareDirect = false
                    }
                }
            }
            jsonObject.put("poincare_direct_submit", poincareDirect)
            val dialog = CommonConfirmDialog(fragment.requireContext())
            dialog.setTitle(fragment.getString(R.string.rs_text_project_need_delete_scan_title_2))
            dialog.setContent(fragment.getString(R.string.rs_text_cant_see_while_generate))
            // Ok and Cancel get the same server id and dialog, so Cancel only closes and never
            // resubmits.
            dialog.setOk(fragment.getString(R.string.rs_text_create_project_title), ReSubmitAction(fragment, serverProjectId, jsonObject))
            dialog.setCancel(fragment.getString(R.string.rs_cancel), CancelReSubmitAction(dialog))
            dialog.setCancelable(false)
            dialog.show2()
        } else {
            // localProjectModel may be null here, so each local field falls back to an empty
            // string; projectModel is not used for this report.
            DigHelper.getInstance()
                .reportCreateProjectError(
                    ProjectCreateVRLogParam(
                        localProjectModel?.device_type?.toString() ?: "",
                        localProjectModel?.deviceInfo?.deviceId ?: "",
                        localProjectModel?.projectId ?: "",
                        serverProjectId,
                        errorDetail = data.message
                    )
                )
            ToastUtil.showDialogToast(data.message)
        }
    }
}
