/*
 * Tries to restore a missing panoImage.jpg for each scan of the project by copying a matching
 * keyframe image out of alignDir. Scans whose pano image already exists under mappedProjectId are
 * skipped; for the rest, the files in the alignDir subfolder named by the scan's floor index are
 * checked. Each scan that ends up with a copied image is appended to the caller's modifiedScans
 * list. That list then goes, with projectId, into a RecoverResultAction handed to postWrapped; on
 * any exception a RecoverFailedAction is handed over instead and nothing else is posted.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.widget.CommonLoadingDialog
import java.io.File

/**
 * 尝试从 alignDir 找到原始数据
 */
class RecoverOriginDataTask(
        private val projectModel: ProjectModel,
        private val mappedProjectId: String,
        private val alignDir: File,
        private val modifiedScans: MutableList<ScanModel>,
        private val commonLoadingDialog: CommonLoadingDialog,
        private val projectId: String,
        private val activity: ReleaseDebugActivity
) : () -> Unit {
    override fun invoke() {
        try {
            for (scanModel in projectModel.scanModels) {
                val scanId = scanModel.scanId
                // File lookups use mappedProjectId, while projectId is only passed on to the
                // result step.
                val hasPanoImage = ProjectFileManager.hasPanoImage(mappedProjectId, scanId)
                if (hasPanoImage) {
                    RsLog.logDefault("点位 $scanId 原始文件存在,不进行操作")
                    continue
                } else {
                    RsLog.logDefault("点位 $scanId 原始文件不存在，尝试拷贝")
                }
                // If the floor folder is missing, listFiles() gives null and this scan is
                // skipped.
                val alignDirFiles = File(alignDir, scanModel.floorIndex.toString()).listFiles()
                        ?: continue
                for (alignDirFile in alignDirFiles) {
                    // A file matches when its name starts with keyframe_rgb and contains the scan
                    // id; e.g. for floorIndex 2 the search runs over alignDir/2.
                    if (alignDirFile.name.startsWith("keyframe_rgb")
                            && alignDirFile.name.contains(scanId)) {
                        RsLog.logDefault("找到目标文件 ${alignDirFile.name}")
                        val newPanoImage = File(
                                ProjectFileManager.getScanDir(mappedProjectId, scanId),
                                "panoImage.jpg"
                        )
                        // After the first successful copy, this check skips further matching
                        // files, so a scan is normally added to modifiedScans only once.
                        if (newPanoImage.exists()) {
                            RsLog.logDefault("点位 $scanId panoImage 已经存在了")
                            continue
                        }
                        FileUtils2.copyFile(alignDirFile, newPanoImage)
                        // Success is judged by the target file existing after the copy, not by any
                        // result of copyFile.
                        if (newPanoImage.exists()) {
                            modifiedScans.add(scanModel)
                            RsLog.logDefault("点位 $scanId 恢复原始数据成功")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Scans copied before the exception stay on disk and in modifiedScans, but no result
            // dialog is shown for them.
            postWrapped(RecoverFailedAction(commonLoadingDialog, e))
            return
        }
        // Runs only when the loop finishes without an exception, even if no scan was recovered.
        postWrapped(
                RecoverResultAction(
                        projectModel,
                        modifiedScans,
                        projectId,
                        commonLoadingDialog,
                        activity
                )
        )
    }
}
