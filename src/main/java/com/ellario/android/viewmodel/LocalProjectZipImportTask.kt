/*
 * Imports a project from a zip stream: copies it to a file under the project root, extracts it,
 * reads the project back, sends one synchronous GeneratePlyRequest per scan, saves the project and
 * posts SUCCESS to the view model. Any exception instead posts FAILED, so none leaves invoke.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.ProjectFileUtils
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.ZipUtils
import com.ellario.android.viewmodel.model.LocalProjectImportResult
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

public class LocalProjectZipImportTask(fileName: String,
        localProjectZipFileStream: InputStream, viewModel: LocalProjectImportVModel)
    : Function0<Unit> {

    private val fileName: String = fileName

    private val localProjectZipFileStream: InputStream = localProjectZipFileStream

    private val `viewModel`: LocalProjectImportVModel = viewModel

    override fun invoke() {
        var zipFile: File? = null
        var unZipDirFile: File? = null
        try {
            // Both paths are checked before either is stored, so a rejected name leaves them null
            // and nothing is deleted; "p1.zip" gives root/p1.zip and the folder root/p1.
            val targetZipFile = requireInsideRoot(File(ProjectFileManager.getRootDir(), fileName))
            val targetUnZipDirFile =
                    requireInsideRoot(File(ProjectFileManager.getRootDir(), fileName.replace(".zip", "")))
            zipFile = targetZipFile
            unZipDirFile = targetUnZipDirFile
            FileUtils.copyStream(localProjectZipFileStream, FileOutputStream(zipFile))
            // Extracting into the folder's parent means the archive itself must create that
            // folder.
            ZipUtils.unzipFile(zipFile, unZipDirFile.parentFile, "")
            val projectId = unZipDirFile.name
            RsLog.logDefault("解压成功，项目id = " + projectId)
            val projectIModel = ProjectFileUtils.instance.importLocalProject(unZipDirFile)
            RsLog.logDefault("----------解析project成功--\n" + projectIModel)
            // If a request throws, the later scans and the save are skipped.
            projectIModel.scanModels.forEach {
                viewModel.moduleServerLazy.value.invokeSync(
                        galoisAlgorithmGeneratePlySync.param.call(GeneratePlyRequest(DeviceType.GALOIS, projectId, it.scanId)),
                        galoisAlgorithmGeneratePlySync.reply)
            }
            ProjectDataManager.saveProject("导入本地项目", projectIModel)
            viewModel._importResult.postValue(LocalProjectImportResult(LocalProjectImportResult.State.SUCCESS))
        } catch(e: Exception) {
            viewModel._importResult.postValue(LocalProjectImportResult(LocalProjectImportResult.State.FAILED,
                    exception = RsException(-10000, e.message ?: "")))
        } finally {
            // The temporary zip and the extracted directory are removed on every path
            zipFile?.let { FileUtils.deletePath(it.absolutePath) }
            unZipDirFile?.let { FileUtils.deletePath(it.absolutePath) }
        }
    }

    /**
     * Accepts only paths strictly below the project root, so "../x.zip" fails; the exception
     * reaches invoke's catch and becomes a FAILED result.
     */
    private fun requireInsideRoot(file: File): File {
        val rootPath = File(ProjectFileManager.getRootDir(), ".").canonicalPath
        // Trimming and re-adding the separator works whether or not the root ends in one, and
        // keeps a sibling such as root2 from passing.
        if (!file.canonicalPath.startsWith(rootPath.trimEnd(File.separatorChar) + File.separator)) {
            throw IllegalArgumentException("Invalid project file name: " + fileName)
        }
        return file
    }

}
