/*
 * Exports a PLY file for each scan of a project that lacks one, then hands a CloseLoadingAction
 * for the loading dialog to postWrapped. Scans are walked in list order. Each scan gets its output
 * path from ProjectFileManager for the GALOIS device type, and IncrementalAlign.exportPly runs
 * only when that file is missing or the path is null. The first export error is thrown out of
 * invoke, which ends the loop and skips the closing step.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.algorithm.galois.IncrementalAlign
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.widget.CommonLoadingDialog

class PlyGenerationAction(
        private val projectModel: ProjectModel,
        private val commonLoadingDialog: CommonLoadingDialog
) : () -> Unit {
    override fun invoke() {
        projectModel.scanModels.forEachIndexed { index, scanModel ->
            val i = index + 1
            val deviceType = DeviceType.GALOIS
            val plyFile =
                    ProjectFileManager.getOutputPlyFile(
                            projectModel.projectId,
                            scanModel.scanId,
                            deviceType
                    )
            val plyFileExist = plyFile?.exists()
            // A null path gives plyFileExist null, which also counts as missing; so with three
            // scans where only the second has a file, exports run for index 1 and 3.
            if (plyFileExist != true) {
                RsLog.logPly("开始生成PLY文件：scanId = ${scanModel.scanId} index = $i")
                val error =
                        IncrementalAlign.exportPly(
                                deviceType,
                                projectModel.projectId,
                                scanModel.scanId,
                                false,
                                "",
                                "0.05"
                        )
                if (error != null) {
                    RsLog.logFormatted("生成PLY文件错误：${error.msg}")
                    // Throwing here leaves later scans unexported and never reaches postWrapped
                    // below, so this action does not close the loading dialog; the caller of
                    // invoke receives the error.
                    throw error
                } else {
                    RsLog.logPly(
                            "生成PLY文件成功：scanId = ${scanModel.scanId} index = $i plyFileExist = ${plyFile?.exists()}"
                    )
                }
            }
        }
        // Reached only when every scan either already had a file or exported without error.
        postWrapped(CloseLoadingAction(commonLoadingDialog))
    }
}
