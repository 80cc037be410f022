/*
 * Background task that uploads each listed mask file from the project directory to a presigned
 * URL, then posts either the open-editor step or the sync-failure dialog. Each entry's value
 * serves as both the local file name and the closeup key requested for the current project.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.widget.CommonLoadingDialog
import java.io.File
import kotlin.jvm.internal.Ref

class MosaicDownloadAction(
    private val needDownloadMasks: List<Map.Entry<String, String>>,
    private val galois: PanoramaPreviewFragGalois,
    private val projectDir: File,
    private val commonLoadingDialog: CommonLoadingDialog,
    private val openEditor: () -> Boolean,
    private val initScanId: Ref.ObjectRef<String?>
) : Function0<Unit> {
    override operator fun invoke() {
        try {
            // The first failing entry throws out of forEach, so later entries are skipped and the
            // catch branch runs.
            needDownloadMasks.forEach {
                val localFile = File(projectDir, it.value)
                val closeupTask = CaptureGlobal.instance
                    .pullCloseupData(galois.getProjectDataModelOf().getProjectId(), listOf(it.value))!!
                val err = CaptureGlobal.instance.uploadFile(
                    localFile.absolutePath,
                    closeupTask.resources.firstOrNull()
                        ?.presignedUrl.orEmpty()
                )
                // A non-null error returned by uploadFile is rethrown so it reaches the shared
                // catch.
                err?.let { throw err }
            }
            RsLog.logDefault("mosaic 都下载完成了")
            postWrapped(
                CloseLoadingAndOpenEditor(commonLoadingDialog, openEditor)
            )
        } catch (e: Exception) {
            RsLog.logDefault("mosaic 下载mask失败 ${e.message}")
            postWrapped(
                SyncFailedDialogAction(galois, initScanId, commonLoadingDialog, openEditor)
            )
        }
    }
}
