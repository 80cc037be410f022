/*
 * Click action that reports the tap, resets a saved per-project flag, cancels the project's upload
 * and clears its upload state, then warns when the network check fails.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.DigHelper

internal class CancelUploadAction(
    private val position: Int,
    private val projectModel : ProjectModel,
    private val fragment: ProjectListFragment
) : ()->Unit {

    override fun invoke() {
        DigHelper.instance.reportDrawerClickWithStatus("取消上传",position,projectModel, fragment.getSourceTag())
        // The preference key is the fixed prefix plus serverProjectId, and its value is reset to
        // false.
        SPUtils.put("already_detect_upload_suspend" + projectModel.serverProjectId, false)
        // A project with a server id is cancelled and cleared by that id with false as the second
        // argument; otherwise the local projectId is used with true.
        if (projectModel.serverProjectId.isNotEmpty()) {
            fragment.cancelUpload(projectModel.serverProjectId, false)
            fragment.clearUploadState(projectModel.serverProjectId, false)
        } else {
            fragment.cancelUpload(projectModel.projectId, true)
            fragment.clearUploadState(projectModel.projectId, true)
        }
        // The toast comes after the cancel calls in either case, shown when there is no connection
        // or the second NetWorkUtil check returns true.
        if (!NetWorkUtil.isNetworkConnected(fragment.requireContext()) ||
            NetWorkUtil.isLansarenDevice(fragment.requireContext())
        ) {
            val string = fragment.getString(R.string.rs_text_net_disconnected)
            ToastUtil.showDialogToast(string)
        }
    }

}
