/*
 * Handles the resubmit result. No error and non-null data make the fragment try to notify the
 * server for the same project id, and anything else shows the message.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.ProjectSubmitResponseModel
import com.lansaren.dimensionplus.net.DataRepository

class ReSubmitResultHandler(
    private val fragment: ProjectListFragment,
    private val serverProjectId: String
) : (DataRepository.RsData<List<ProjectSubmitResponseModel>>) -> Unit {

    override fun invoke(result: DataRepository.RsData<List<ProjectSubmitResponseModel>>) {
        // Only null is checked, so an empty list still counts as success.
        if (result.error == null && result.data != null) {
            fragment.tryNotifyServer(serverProjectId)
        } else {
            ToastUtil.showDialogToast(result.message)
        }
    }
}
