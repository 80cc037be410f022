/*
 * Imports a zipped project picked by the user. The picked URI is resolved to a file name and
 * checked for a .zip suffix. The file is then copied into the project root directory and unzipped
 * there, parsed into a project, exported to one PLY file per scan model, and saved. onSuccess
 * launches importPath on the activity's lifecycle scope, and importPath moves copyAndImport onto
 * the IO dispatcher. copyAndImport switches to Main for each progress update and for the result
 * callback, which gets null on success or the exception and shows the matching dialog.
 */
package com.lansaren.dimensionplus.activity

import android.net.Uri
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.algorithm.galois.IncrementalAlign
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.ProjectFileUtils
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.ZipUtils
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.mediapicker.IPicker
import com.lansaren.dimensionplus.widget.CommonBottomDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class ImportPickerCallback(private val activity: ReleaseDebugActivity) : IPicker.Callback {

    override fun onSuccess(path: String) {
        RsLog.logDefault("-------选择的项目文件为 $path")
        activity.lifecycleScope.launch {
            // The callback runs on Main in both paths: when copyAndImport reports, and when
            // importPath catches an exception itself.
            importPath(path) { e ->
                if (e != null) {
                    CommonBottomDialog(activity)
                        .setTitle("项目导入失败").setDesc(e.message.toString())
                        .setLeftButton("好的") {}.show2()
                } else {
                    CommonBottomDialog(activity)
                        .setTitle("项目导入成功").setDesc("进入首页刷新列表查看")
                        .setLeftButton("好的") {}.show2()
                }
            }
        }
    }

    override fun onError(error: Throwable) {
        // A null message is shown as the text "null", because Kotlin's toString on a nullable
        // gives that.
        ToastUtil.showShortMessage(error.message.toString())
    }

    private suspend fun importPath(path: String, onImportResult: (Exception?) -> Unit) {
        try {
            val uri = Uri.parse(path)
            val realName = FileUtils.getFilePathFromUri(activity, uri)
            // A non-zip selection only toasts and returns, so the result callback is never invoked
            // and neither dialog appears.
            if (!realName.endsWith(".zip")) {
                ToastUtil.showShortMessage("文件格式不合法:$realName")
                return
            }
            RsLog.logDefault("-------选择的项目文件真实名称为 $realName")

            val loadingDialog = CommonLoadingDialog(activity)
            loadingDialog.setDesc("文件拷贝中...")
            loadingDialog.show2()

            // copyAndImport catches its own exceptions, so control normally returns here and the
            // dialog is dismissed after either outcome.
            withContext(Dispatchers.IO) {
                copyAndImport(realName, uri, loadingDialog, onImportResult)
            }

            loadingDialog.dismiss2()

        } catch (e: Exception) {
            RsLog.logDefault("--------导入失败2 ${e} ${e.message} ${Log.getStackTraceString(e)}")
            onImportResult(e)
        }
    }

    private suspend fun copyAndImport(
        realName: String, uri: Uri, loadingDialog: CommonLoadingDialog, onImportResult: (Exception?) -> Unit
    ) {
        // These are declared outside the try so that the finally block can delete whatever was
        // assigned before a failure.
        var workZipFile: File? = null
        var workDir: File? = null

        try {
            workZipFile = File(ProjectFileManager.getRootDir()?.apply { mkdirs() }, realName)
            // Every ".zip" occurrence is removed, so "scan.zip" becomes the folder "scan", and
            // that name is later logged as the project id.
            workDir = File(ProjectFileManager.getRootDir(), realName.replace(".zip", ""))

            FileUtils.copyStream(
                activity.contentResolver.openInputStream(uri), FileOutputStream(workZipFile)
            )

            withContext(Dispatchers.Main) {
                loadingDialog.setDesc("文件拷贝完成，开始解压")
                // The progress moves in fixed steps: 30 after copying, 50 after unzipping and 80
                // after parsing.
                loadingDialog.setProgress(100, 30)
            }

            workDir.mkdirs()

            // The archive is extracted into workDir's parent, the root directory. workDir
            // therefore only receives content if the archive's entries carry that folder name as
            // their top-level path.
            ZipUtils.unzipFile(workZipFile, workDir.parentFile, "")

            RsLog.logDefault("解压成功，项目id = ${workDir.name}")

            withContext(Dispatchers.Main) {
                loadingDialog.setDesc("解压完毕，开始解析")
                loadingDialog.setProgress(100, 50)
            }

            val project = ProjectFileUtils.importLocalProject(workDir)
            RsLog.logDefault("----------解析project成功--\n$project")

            withContext(Dispatchers.Main) {
                loadingDialog.setDesc("解析完毕，开始生成PLY")
                loadingDialog.setProgress(100, 80)
            }
            project.scanModels.forEachIndexed { index, model ->
                RsLog.logPly("开始生成PLY文件：scanId = ${model.scanId} index = ${index + 1}")
                val deviceType = DeviceType.GALOIS
                // A non-null RsException is rethrown, which stops the loop and skips saveProject.
                // It reaches the catch below, so later scans are not exported.
                val e: RsException? = IncrementalAlign.exportPly(deviceType, project.projectId, model.scanId, false, "", "0.05")
                if (e != null) {
                    RsLog.logFormatted("生成PLY文件错误：${e.msg}")
                    throw e
                }
                val plyFile = ProjectFileManager.getOutputPlyFile(project.projectId, model.scanId, deviceType)
                RsLog.logPly("生成PLY文件成功：scanId = ${model.scanId} index = ${index + 1} plyFileExist = ${plyFile?.exists()}")
            }

            // This is reached only after every scan model exported without error.
            ProjectDataManager.saveProject("导入本地项目", project)

            withContext(Dispatchers.Main) {
                onImportResult(null)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                onImportResult(e)
            }
        } finally {
            // The copied archive and the extracted folder are temporary in every case
            workZipFile?.let { FileUtils.deletePath(it.absolutePath) }
            // Deletion runs after onImportResult has already been invoked, so the result dialog
            // can appear before cleanup finishes.
            workDir?.let { FileUtils.deletePath(it.absolutePath) }
        }
    }
}
