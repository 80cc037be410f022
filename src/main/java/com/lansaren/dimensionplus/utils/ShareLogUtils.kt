/*
 * Gathers recent app logs, tombstones, a galois log directory and align logs into a staging
 * folder, zips it and hands the zip to either a share dialog or a feedback screen. Both export
 * functions copy into logexport/log and zip to logexport/log.zip under the project root, then
 * delete the staging folder in finally while the zip stays for the next step. File work runs
 * inside runLoggedSafely, and dialog, toast and feedback calls go through postWrapped.
 * shareZipFile publishes the zip through MediaStore on Android Q and later, and through a
 * FileProvider URI before that.
 */
package com.lansaren.dimensionplus.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.ZipUtils
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.RsProvider
import com.lansaren.dimensionplus.mine.service.FeedbackUtils
import com.lansaren.dimensionplus.widget.CommonBottomDialog
import com.ellario.android.viewmodel.LocalProjectManageVModel
import java.io.File

object ShareLogUtils {
    fun shareLog(context: Context) {
        val end = System.currentTimeMillis()
        // The window is 3 × 86,400,000 = 259,200,000 ms back from now, and only log files that
        // RsLog reports inside it are copied.
        val begin = end - (24 * 60 * 60 * 1000L * 3) // 过去三天
        val srcLogFiles = RsLog.getLogFilesBetween(begin, end)
        val dstLogZip = File(ProjectFileManager.getRootDir(), "logexport/log.zip")
        val dstLogDir = File(ProjectFileManager.getRootDir(), "logexport/log")

        // The zip's parent is logexport, which is also the staging folder's parent, so both paths
        // exist before any copy or zip step.
        dstLogZip.parentFile?.mkdirs()
        dstLogDir.mkdirs()
        // Any exception from copying or zipping ends in a toast with its message, and the finally
        // block still removes the staging folder.
        runLoggedSafely {
            try {
                srcLogFiles.forEach { path ->
                    FileUtils.copyFile(path, File(dstLogDir, path.name))
                }
                FileUtils.copyDirectoryContents(
                    File(
                        RsBase.application.filesDir, "tombstones"
                    ).absolutePath, File(dstLogDir, "tombstones").absolutePath
                )
                val galoisLogDir = ProjectFileManager.getGaloisLogDir()
                if (galoisLogDir != null && galoisLogDir.isDirectory && galoisLogDir.exists()) {
                    FileUtils.copyDirectoryContents(
                        galoisLogDir.absolutePath,
                        File(dstLogDir, "galoisLog").absolutePath
                    )
                }
                // Only the project with the largest enterTime contributes align logs, under
                // align_log/<projectId>. An empty project list or an empty projectId adds nothing.
                LocalProjectManageVModel.getLocalProjects().sortedByDescending { it.enterTime }
                    .firstOrNull()?.let {
                        if (it.projectId.isNotEmpty()) {
                            val alignLogDir = ProjectFileManager.getAlignLogDir(it.projectId)
                            val alignLogRoot = File(dstLogDir, "align_log")
                            alignLogRoot.mkdirs()
                            val subdir = File(alignLogRoot, it.projectId)
                            // The per-project folder is created even when no align log directory
                            // is found, so the zip can hold an empty folder for it.
                            subdir.mkdirs()
                            if (alignLogDir != null) {
                                FileUtils.copyDirectoryContents(
                                    alignLogDir.absolutePath,
                                    subdir.absolutePath
                                )
                            }
                        }
                    }
                // Runs after every copy so the archive holds the full staging folder. The dialog
                // below points at this zip path.
                ZipUtils.zipFile(dstLogDir, dstLogZip)
                postWrapped {
                    CommonBottomDialog(context)
                        .setTitle(context.getString(R.string.rs_text_notice))
                        .setDesc(
                            "${context.getString(R.string.rs_text_log_export)}${dstLogZip.absolutePath}"
                        )
                        .setLeftButton("") { }
                        .setRightButton(context.getString(R.string.rs_text_share)) {
                            // Sharing uses the zip path, which survives the staging folder's
                            // deletion in finally.
                            shareZipFile(context, dstLogZip.absolutePath)
                        }.show2()
                }
            } catch (e: Exception) {
                postWrapped { ToastUtil.showShortMessage("failed:${e.message}") }
            } finally {
                // Clears the copied files whether export succeeded or not. The next export
                // recreates the folder through mkdirs at the top.
                FileUtils.deleteDirectory(dstLogDir.absolutePath)
            }
        }
    }


    /**
     * 日志一键上传到七鱼
     * @param context Context
     * @param fromUrl String?
     */
    fun shareLogToQiyu(context: Context, fromUrl: String? = null, projectId: String? = null) {
        val end = System.currentTimeMillis()
        // Seven days is 7 × 86,400,000 = 604,800,000 ms, a wider window than the three days used
        // by shareLog.
        val begin = end - (24 * 60 * 60 * 1000L * 7) // 过去7天
        val srcLogFiles = RsLog.getLogFilesBetween(begin, end)
        val dstLogZip = File(ProjectFileManager.getRootDir(), "logexport/log.zip")
        val dstLogDir = File(ProjectFileManager.getRootDir(), "logexport/log")

        dstLogZip.parentFile?.mkdirs()
        dstLogDir.mkdirs()
        runLoggedSafely {
            try {
                srcLogFiles.forEach { path ->
                    FileUtils.copyFile(path, File(dstLogDir, path.name))
                }
                FileUtils.copyDirectoryContents(
                    File(
                        RsBase.application.filesDir, "tombstones"
                    ).absolutePath, File(dstLogDir, "tombstones").absolutePath
                )
                val galoisLogDir = ProjectFileManager.getGaloisLogDir()
                if (galoisLogDir != null && galoisLogDir.isDirectory && galoisLogDir.exists()) {
                    FileUtils.copyDirectoryContents(
                        galoisLogDir.absolutePath,
                        File(dstLogDir, "galoisLog").absolutePath
                    )
                }
                // Align logs come from the given projectId, not from the most recently entered
                // project, and are copied straight into align_log with no per-project subfolder.
                if (!projectId.isNullOrEmpty()) {
                    val alignLogDir = ProjectFileManager.getAlignLogDir(projectId)
                    if (alignLogDir != null) {
                        FileUtils.copyDirectoryContents(
                            alignLogDir.absolutePath,
                            File(dstLogDir, "align_log").absolutePath
                        )
                    }
                }
                ZipUtils.zipFile(dstLogDir, dstLogZip)
                postWrapped {
                    // On success the feedback screen receives the zip path. fromUrl falls back to
                    // "shareLogToQiyu" when not given.
                    FeedbackUtils.openFeedbackWithLog(
                        context,
                        fromUrl = fromUrl ?: "shareLogToQiyu",
                        localLogUrl = dstLogZip.absolutePath
                    )
                }
            } catch (e: Exception) {
                // On failure the feedback screen still opens, just without a log attachment.
                postWrapped {
                    FeedbackUtils.openFeedback(
                        context,
                        fromUrl = fromUrl ?: "shareLogToQiyu",
                    )
                }
            } finally {
                FileUtils.deleteDirectory(dstLogDir.absolutePath)
            }
        }
    }

    /**
     * Exposes the zip file to other apps and opens a chooser for ACTION_SEND. Failures end in a
     * toast rather than a thrown exception.
     */
    fun shareZipFile(context: Context, filePath: String) {
        runLoggedSafely {
            try {
                val file = File(filePath)
                // Before Android Q a FileProvider URI is used. MediaStore's RELATIVE_PATH column
                // only exists from Q onward.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    postWrapped {
                        startShareIntent(context, filePath)
                    }
                    return@runLoggedSafely
                }
                val contentResolver = RsBase.application.contentResolver
                val contentValues = ContentValues()

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS
                )

                // The file is added to shared storage in the Documents folder under its own name,
                // and the returned content URI is what gets shared.
                val contentUri = MediaStore.Files.getContentUri("external")
                // insert can return null. The !! below then throws, and the catch turns that into
                // a failure toast.
                val document = contentResolver.insert(contentUri, contentValues)
                // A false result from the copy shows a plain failure toast and no chooser.
                if (FileUtils2.copyFileToExternalUri(
                        RsBase.application, file.absolutePath, document!!
                    )
                ) {
                    postWrapped {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            setDataAndType(
                                document, "application/zip"
                            )
                            putExtra(
                                Intent.EXTRA_STREAM, document
                            )
                            // The read grant lets the receiving app open the content URI, and
                            // NEW_TASK lets startActivity run from a context that is not an
                            // Activity.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(
                            Intent.createChooser(
                                intent, "Select"
                            )
                        )
                    }
                } else {
                    postWrapped {
                        ToastUtil.showShortMessage("failed！")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                postWrapped { ToastUtil.showShortMessage("failed:${e.message}") }
            }
        }
    }

    /**
     * Builds a content URI for the file through RsProvider's authority and opens a share chooser
     * with read access granted. FileProvider rejects files outside its configured paths with an
     * IllegalArgumentException.
     */
    private fun startShareIntent(context: Context, filePath: String) {
        val intent = Intent(Intent.ACTION_SEND)
        val uri = FileProvider.getUriForFile(
            context,
            RsProvider.getAuthority(context),
            File(filePath)
        )
        intent.setDataAndType(uri, "application/zip")
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(Intent.createChooser(intent, "Select"))
    }
}
