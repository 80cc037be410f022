/*
 * Decides, from a verify-generate response, whether to run the stored generate block. An error or
 * empty response shows the response message, allowed generation runs the block, and a refusal is
 * reported through DigHelper and its message is shown.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.VerifyGenerateModel
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.ProjectCreateVRLogParam
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.utils.DigHelper

class GenerateGateAction(
    private val response: DataRepository.RsData<VerifyGenerateModel>,
    private val generateBlock: () -> Unit,
    private val localProjectModel: ProjectModel,
    private val serverProjectId: String
) : () -> Unit {

    override fun invoke() {
        val data = response.data
        // Both an error and null data take this branch, so data is non-null in the two later
        // branches.
        if (response.error != null || data == null) {
            ToastUtil.showDialogToast(response.message)
        } else if (data.canGenerate) {
            generateBlock.invoke()
        } else {
            // Pairs the local project's device type, device id and project id with the server id;
            // a null deviceInfo reports an empty device id.
            DigHelper.getInstance()
                .reportCreateProjectError(
                    ProjectCreateVRLogParam(
                        localProjectModel.device_type.toString(),
                        localProjectModel.deviceInfo?.deviceId ?: "",
                        localProjectModel.projectId,
                        serverProjectId,
                        errorDetail = data.message
                    )
                )
            ToastUtil.showDialogToast(data.message)
        }
    }
}
