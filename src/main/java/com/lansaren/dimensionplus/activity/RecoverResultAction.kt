/*
 * Success callback for the recovery: builds a summary of total scans versus recovered scans and
 * clears the stored upload record when anything was recovered. It then calls dismiss2 on the
 * loading dialog and shows a bottom dialog with the summary.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.widget.CommonBottomDialog

class RecoverResultAction(
        private val projectModel: ProjectModel,
        private val modifiedScans: MutableList<ScanModel>,
        private val projectId: String,
        private val commonLoadingDialog: CommonLoadingDialog,
        private val activity: ReleaseDebugActivity
) : () -> Unit {
    override fun invoke() {
        // E.g. 5 scans with 2 recovered gives 共5个点位，恢复成功2.
        val result = "共${projectModel.scanModels.size}个点位，" + "恢复成功${modifiedScans.size}"
        if (modifiedScans.isNotEmpty()) {
            // The key removed is uploadedScans- followed by the id that
            // UploadHelper.buildProjectKey derives from projectId; when nothing was recovered, the
            // record is left alone.
            val uploadId = UploadHelper.buildProjectKey(projectId)
            RsLog.logDefault("清除上传记录 uploadId = $uploadId")
            SPUtils.remove("uploadedScans-$uploadId")
        }
        RsLog.logDefault(result)
        commonLoadingDialog.dismiss2()
        // The confirm button gets RecoverResultConfirmAction, whose invoke is empty.
        CommonBottomDialog(activity).setTitle("恢复结果")
                .setDesc(result)
                .setRightButton("确认", RecoverResultConfirmAction)
                .show2()
    }
}
