/*
 * Runs the ITransfer upload flow by copying files into a local upload directory rather than
 * sending them over a network. uploadFileChecked copies each file to
 * <uploadDir>/<projectId>/<s3Path> through LocalTransferManager and reports that path as its
 * result. onFilesUploaded then writes project.json, built by getProjectJson, into the same project
 * folder and zips that folder's entries into <uploadDir>/zip_<projectId>/project.zip. Both steps
 * depend on ProjectFileManager.getLocalUploadDir returning the same root. beginBatch only runs the
 * cancel callback, and download does nothing.
 */
package com.lansaren.android.filetransfer.local

import android.content.Context
import android.os.Build
import com.lansaren.android.device.CmosResult
import com.lansaren.android.filetransfer.base.Credential
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.ITransfer
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.utils.ZipUtils
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale

class LocalFileTransfer : ITransfer() {

    /**
     * Streams the file in 8 KB chunks into an MD5 digest and returns lowercase hex. It returns
     * null for a missing path or a directory. Within this class the result is only logged.
     */
    fun getFileMd5(filePath: String): String? {
        val file = File(filePath)
        if (!file.exists() || !file.isFile) {
            return null
        }

        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(8192) // 缓冲区大小 8KB
        val inputStream = file.inputStream()

        var bytesRead = inputStream.read(buffer)
        while (bytesRead != -1) {
            digest.update(buffer, 0, bytesRead)
            bytesRead = inputStream.read(buffer)
        }
        inputStream.close()

        val hashBytes = digest.digest()
        // Each of the 16 digest bytes becomes two hex digits, so a non-null result is 32
        // characters long.
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    override fun uploadFileChecked(
        context: Context,
        projectId: String,
        fileEntity: FileEntity,
        lock: Any,
        onCredential: () -> Credential,
        onStart: () -> Unit,
        onProgress: (Int) -> Unit,
        onSuccess: (String) -> Unit,
        onFailed: (Throwable) -> Unit,
        onLog: (String) -> Unit
    ) {
        // Without the upload root, onFailed fires before onStart, so callers never see a started
        // upload.
        val workDirUrl = ProjectFileManager.getLocalUploadDir()
        if (workDirUrl == null) {
            onFailed.invoke(FileNotFoundException("localUploadProjectWorkDri not found"))
            return
        }
        // The incoming id is an upload id. extractProjectId yields the bare id that names the
        // project folder.
        val realProjectId = UploadHelper.extractProjectId(projectId)
        val cosTransferManager = LocalTransferManager(realProjectId)
        val cosPath = fileEntity.s3Path
        val filePath = fileEntity.path

        val md5 = getFileMd5(filePath)
        onLog("cos upload : filePath : $filePath , md5 : $md5")
        onStart.invoke()
        // Progress reports only 0 and then 100, around a single blocking copy, with no
        // intermediate values.
        onProgress.invoke(0)
        val workDirPath = workDirUrl.absolutePath
        val localhostUrl = cosTransferManager.copyFileToProject(workDirPath, cosPath, filePath)
        onProgress.invoke(100)
        // The success value is the copied file's local path, for example
        // <uploadDir>/<id>/<s3Path>, not a remote URL.
        onSuccess.invoke(localhostUrl)
    }

    override fun onFilesUploaded(
        uploadProjectId: String,
        uploadedFiles: List<FileEntity>
    ): Throwable? {
        val projectJson = getProjectJson(uploadProjectId)
        val start = System.currentTimeMillis()
        RsLog.logDefault("submitToLocal $projectJson")
        // An empty JSON string means the id is not a PROJECT upload or the project model is
        // missing. Either way, nothing is written to disk.
        if (projectJson.isEmpty()) {
            return FileNotFoundException("localUploadProjectWorkDri not found")
        }
        val localUploadProjectWorkDri =
            ProjectFileManager.getLocalUploadDir()
                ?: return FileNotFoundException("localUploadProjectWorkDri not found")

        val localProjectId = UploadHelper.extractProjectId(uploadProjectId)
        val localProjectWorkDri = File(
            localUploadProjectWorkDri.absolutePath + "/" + localProjectId
        )
        if (!localProjectWorkDri.exists()) {
            localProjectWorkDri.mkdirs()
        }
        val file = File(localProjectWorkDri, "project.json")
        // Any old project.json is deleted first, and the result of the delete is logged.
        if (file.exists()) {
            RsLog.logDefault("删除存在的 project.json ${file.delete()}")
        }

        FileUtils2.writeTextToFile(
            projectJson,
            localProjectWorkDri.absolutePath,
            "project.json"
        )

        // The zip folder is a sibling of the project folder, so the archive being written is not
        // among the entries being zipped.
        val zipDirPath =
            File(localUploadProjectWorkDri.absolutePath + "/zip_" + localProjectId)
        if (!zipDirPath.exists()) {
            zipDirPath.mkdirs()
        }
        val outputZipFile = File(zipDirPath, "project.zip")
        try {
            if (outputZipFile.exists()) {
                outputZipFile.delete()
            }
            // Passes the project folder's top-level entries, meaning the copied files plus
            // project.json, to ZipUtils. A returned error or a thrown exception becomes this
            // method's result.
            val zipError = ZipUtils.zipFilesReturnError(
                localProjectWorkDri.listFiles()!!.toList(),
                outputZipFile
            )
            if (zipError != null) {
                return zipError
            }
        } catch (e: Exception) {
            return e
        }
        RsLog.logDefault("submitToLocal zip end duration = ${System.currentTimeMillis() - start}")
        // A null return signals success to the caller.
        return null
    }

    /**
     * No local batch setup is needed. It only invokes onCancel, and an exception from it is logged
     * and returned as the failure.
     */
    override fun beginBatch(
        context: Context,
        uploadProjectId: String,
        fileEntities: List<FileEntity>,
        lock: Any,
        onCancel: () -> Unit,
        onLog: (Exception) -> Unit
    ): Throwable? {
        try {
            onCancel()
        } catch (e: Exception) {
            onLog(e)
            return e
        }
        return null
    }

    /**
     * Builds the text for project.json and returns "" for non-PROJECT uploads or unknown models.
     * The model lookup goes from local id to mapped id to model, but project_id keeps the local
     * id.
     */
    fun getProjectJson(uploadProjectId: String): String {
        RsLog.logDefault("-------上传 submit 本地 开始 $uploadProjectId")
        if (UploadHelper.extractUploadType(uploadProjectId) != UploadHelper.UploadType.PROJECT) {
            return ""
        }

        val localProjectId = UploadHelper.extractProjectId(uploadProjectId)
        val mappedProjectId = ProjectDataManager.getMappedProjectId(localProjectId)

        val projectModel = ProjectDataManager.getProjectModel(mappedProjectId) ?: return ""

        val projectJson = JSONObject().apply {
            put("project_id", localProjectId)
            put("name", projectModel.projectName)
            put("device_type", projectModel.deviceType.value)
            put("db_version", projectModel.dbVersion)
            val shootTime = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(projectModel.createTimeStr / 1000)
            put("shoot_time", shootTime)
            put("machine_id", projectModel.deviceInfo?.deviceId ?: "")
            // Most device_info fields are fixed values. derived_id repeats machine_id, and both
            // default to "" when deviceInfo is null.
            val deviceInfoJson = JSONObject().also {
                it.put("Version", "3.47.0")
                it.put("derived_id", projectModel.deviceInfo?.deviceId ?: "")
                it.put("device_model", Build.MODEL)
                it.put("device_type", "phone")
                it.put("device_uid", "")
                it.put("gps", "")
                it.put("index", 0)
                it.put("is16k", projectModel.is16kShoot)
                // is_gimbal is written as 1 or 0, whereas is16k is written as the model's own
                // value.
                it.put(
                    "is_gimbal",
                    if (projectModel.deviceType == DeviceType.PAN) 1 else 0
                )
                it.put("orientation", "")
                it.put("phone_os", "Android")
                // The sensor size pair depends only on whether cmosInfo equals TEN_MILLION. Any
                // other value gets the second pair.
                val isTh =
                    projectModel.cmosInfo == CmosResult.TEN_MILLION

                it.put("sensor_height", if (isTh) 2778 else 3956)
                it.put("sensor_width", if (isTh) 3712 else 5280)
            }
            put("device_info", deviceInfoJson)
        }

        return projectJson.toString()
    }

    /**
     * Adds nothing beyond the base class's clearCache.
     */
    override fun clearCache(projectId: String) {
        super.clearCache(projectId)
    }

    // Local transfer does nothing on download.
    override fun download(
        context: Context,
        downloadId: String,
        fileEntity: FileEntity,
        lock: Any,
        onCredential: () -> Credential,
        onStart: () -> Unit,
        onProgress: (Int) -> Unit,
        onSuccess: () -> Unit,
        onFailed: (Throwable) -> Unit,
        onLog: (String) -> Unit
    ) {
    }
}
