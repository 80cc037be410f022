/*
 * Zips the files grouped in a ZipParams map, then builds an upload FileEntity for the entity's
 * target file, records its size in the FileRecorder and puts it on the recorder's queue before
 * notifying DerivedNoticeCenter. run drives prepareZip, which picks zipFolder or zipFiles;
 * zipFiles writes to a temporary zip, renames it and checks the result with checkZip. When a step
 * throws an Exception, a placeholder entity carrying DerivedManager.zipFailAction is queued and a
 * failure notice is sent instead. Interruption ends the task quietly, with nothing queued.
 */
package com.ellario.android.viewmodel.helper.derived

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ValidateFileDataModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.CRC64Util
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.ZipUtils
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipFile

/**
 * 文件压缩任务
 */
class ZipFileTask(val projectId: String, val zipEntity: ZipEntity, val index: Int, val fileRecorder: FileRecorder): Runnable {

    init {
        RsLog.logUpload("创建单一压缩任务 $projectId ${zipEntity.id} $index")
    }

    override fun toString(): String {
        return "$projectId 文件压缩任务"
    }

    /**
     * Looked up after the init log runs, because initializers run in textual order; an unknown
     * projectId makes construction fail here with a NullPointerException.
     */
    val projectModel = ProjectDataManager.getProjectModel(projectId)!!
    val deviceType = projectModel.device_type

    override fun run() {
        RsLog.logUpload("单一压缩任务开始 $projectId ${zipEntity.id}")
        try {
            val zipParams = zipEntity.zipParams
            if (zipParams != null) {
                RsLog.logUpload("-------1")
                // Groups sources by destination, e.g. {a.txt→x.zip, b.txt→x.zip, dir→y.zip} gives
                // x.zip→[a.txt, b.txt] and y.zip→[dir].
                val targetGroups = zipParams.zipMap.entries.groupBy { it.value }
                val sourcesByTarget = targetGroups.mapValues { group -> group.value.map { it.key } }
                // 既是源文件又是压缩目标的文件，需要先压缩出来
                val nestedTargets = zipParams.zipMap.keys.intersect(zipParams.zipMap.values.toSet())
                RsLog.logUpload("压缩keys" + zipParams.zipMap.keys.joinToString())
                RsLog.logUpload("压缩values" + zipParams.zipMap.values.joinToString())
                if (nestedTargets.isNotEmpty()) {
                    RsLog.logUpload("-------2")
                    for (file in nestedTargets) {
                        val list = sourcesByTarget[file] ?: emptyList()
                        // Nested targets are zipped with isFolder set, so a lone directory source
                        // goes through zipFolder.
                        prepareZip(true, list, file)
                        RsLog.logUpload("-------3")
                        // Polls every 200 ms until the destination or its ".zip" sibling exists,
                        // with no timeout; an interrupt ends the wait through the
                        // InterruptedException branch below.
                        while (!file.exists() && !File(file.parentFile, file.nameWithoutExtension + ".zip").exists()) {
                            Thread.sleep(200L)
                            RsLog.logUpload("-------4")
                        }
                    }
                    // The remaining targets are zipped with isFolder false, so even a single
                    // directory source goes through zipFiles.
                    for (file in targetGroups.keys) {
                        RsLog.logUpload("-------5")
                        if (nestedTargets.contains(file)) {
                            RsLog.logUpload("-------6")
                            continue
                        }
                        RsLog.logUpload("-------7")
                        val list = sourcesByTarget[file] ?: emptyList()
                        prepareZip(false, list, file)
                    }
                } else {
                    // Without nesting, every target may take the folder path.
                    for (file in targetGroups.keys) {
                        RsLog.logUpload("-------8")
                        val list = sourcesByTarget[file] ?: emptyList()
                        prepareZip(true, list, file)
                    }
                }
            }

            // CRCs and size come from zipEntity.targetFile, not from the zipMap destinations.
            val nextEntity = buildFileEntity()
            // The size is stored before the entity is queued, so it is already present when a
            // consumer takes the entity.
            fileRecorder.totalFileMap[nextEntity] = File(nextEntity.path).length()
            RsLog.logUpload("压缩完成了，放入队列 ${nextEntity.id}")
            fileRecorder.fileQueue.put(nextEntity)
            DerivedNoticeCenter.notifyZipSuccess(projectId, nextEntity)
            RsLog.logUpload("压缩完成了，放入队列成功 ${nextEntity.id}")
        } catch (e: InterruptedException) {
            // No entity is queued and no notice is sent on interruption.
            RsLog.logUpload("压缩线程中断，正常现象" + e.message)
        } catch (e: Exception) {
            try {
                // Failure placeholder: both constructor arguments are
                // DerivedManager.zipFailAction.
                val fileEntity = FileEntity(
                    DerivedManager.zipFailAction,
                    DerivedManager.zipFailAction
                )
                fileRecorder.fileQueue.put(fileEntity)
                DerivedNoticeCenter.notifyZipFailed(projectId, "", RsException(msg = e.message.toString()))
            } catch (e: Exception) {
                // If queuing or notifying the failure throws too, that error is only logged.
                RsLog.logUpload("崩溃中再次崩溃，记录一下: $e")
            }
        } catch (e: RsException) {
            val fileEntity = FileEntity(
                DerivedManager.zipFailAction,
                DerivedManager.zipFailAction
            )
            fileRecorder.fileQueue.put(fileEntity)
            DerivedNoticeCenter.notifyZipFailed(projectId, "", RsException(msg = e.message.toString()))
        }
    }

    /**
     * An empty source list throws RsException -10001. zipFolder is used only when isFolder is set
     * and the list holds exactly one directory; otherwise every item is zipped as a file.
     */
    fun prepareZip(isFolder: Boolean, source: List<File>, dest: File) {
        if (source.isEmpty()) throw RsException(-10001, "list is empty")
        if (isFolder && source.size == 1 && source.first().isDirectory) {
            zipFolder(source.first(), dest)
        } else {
            zipFiles(source, dest)
        }
    }

    /**
     * An existing dest is kept and zipping skipped, except for "txt.zip", which is deleted and
     * rebuilt. On a zip failure a partial dest is removed and the error rethrown; if that removal
     * throws, its exception replaces the original one.
     */
    fun zipFolder(source: File, dest: File) {
        if (dest.exists()) {
            RsLog.logUpload("准备压缩文件夹" + source.path + "发现" + dest.path + "已存在")
            if (dest.name != "txt.zip") {
                RsLog.logUpload("${dest.name}已存在，不再压缩")
                return
            } else {
                RsLog.logUpload("txt.zip已存在，删除")
                dest.delete()
            }
        }
        try {
            ZipUtils.zipFile(source.absolutePath, dest.absolutePath)
        } catch (ex: Exception) {
            RsLog.logUpload("压缩文件夹" + dest + "失败" + ex.message)
            try {
                if (dest.exists()) FileUtils.deletePath(dest.absolutePath)
            } catch (ex: Exception) {
                RsLog.logUpload("删除文件" + dest + "失败" + ex.message)
                throw ex
            }
            throw ex
        }
    }

    /**
     * Throws RsException -10001 on the first missing source. Names derive from dest: "scan.dat"
     * gives temp "scan-tmp.zip" and final "scan.zip".
     */
    fun zipFiles(source: List<File>, dest: File) {
        source.firstOrNull { !it.exists() }?.let {
            RsLog.logUpload("prepareZip 文件不存在 ${it.absolutePath}")
            throw RsException(-10001, "${it.name} not exist")
        }
        val parentDirectory = dest.parentFile
        parentDirectory?.mkdirs()
        val finalZipFile = File(parentDirectory, dest.nameWithoutExtension + ".zip")
        val tempZipFile = File(parentDirectory, dest.nameWithoutExtension + "-tmp.zip")
        // Stale temp and final files are removed; a failed delete is only logged.
        if (tempZipFile.exists()) {
            val deleteResult = tempZipFile.delete()
            RsLog.logUpload("检测到" + tempZipFile.absolutePath + "已存在，删除结果为" + deleteResult)
        }
        if (finalZipFile.exists()) {
            val deleteResult = finalZipFile.delete()
            RsLog.logUpload("检测到" + finalZipFile.absolutePath + "已存在，删除结果为" + deleteResult)
        }

        try {
            RsLog.logUpload("开始压缩文件，内容为 ${source.joinToString("\n")}\n目标文件为 ${tempZipFile.absolutePath}")
            val error = ZipUtils.zipFilesReturnError(source, tempZipFile)
            if (error != null) {
                RsLog.logUpload("压缩文件失败 e = $error msg = ${error.message}")
                throw RsException(-10000, error.message ?: "-")
            } else {
                RsLog.logUpload("压缩成功，开始重命名")
                // After a successful rename the temp path no longer exists, so the following
                // delete returns false; after a failed rename it removes the temp before the
                // RsException below.
                val renameResult = tempZipFile.renameTo(finalZipFile)

                val deleteResult = tempZipFile.delete()

                RsLog.logUpload("删除" + tempZipFile.absolutePath + "结果为" + deleteResult)
                RsLog.logUpload("压缩成功，重命名结果为 $renameResult")
                if (parentDirectory != null) {
                    FileUtils2.printTree("", parentDirectory)
                }

                if (!renameResult) throw RsException(-10025, "文件重命名失败")
                // A zip under 1024 bytes or one that ZipFile cannot open is reported through
                // CaptureGlobal and rethrown wrapped in a plain Exception.
                checkZip(deviceType, finalZipFile, 1024L)?.let {
                    CaptureGlobal.reportError("UploadPrepare", "${deviceType}CheckZipFailed", "需要解决", "uploadProjectId=$projectId, errorMsg=${it.message}", null)
                    throw Exception(it)
                }
            }
        } catch (e: Exception) {
            RsLog.logUpload("prepareZipFor${deviceType} error = " + e.message)
            // Except for GALOIS devices, dest is deleted before rethrowing; a delete failure
            // replaces the original error.
            if (deviceType != DeviceType.GALOIS.value) {
                try {
                    FileUtils2.deleteFile(dest)
                } catch (deleteError: Exception) {
                    RsLog.logUpload("prepareZipFor${deviceType} error then delete fail " + deleteError.message)
                    throw deleteError
                }
            }
            throw e
        }
    }

    /**
     * Returns the problem instead of throwing, and null when the file passes. It checks existence,
     * then length against minSize (800 bytes with minSize 1024 fails), then that
     * java.util.zip.ZipFile can open it; integer only appears in logs.
     */
    fun checkZip(integer: Int?, file: File, minSize: Long): Throwable? {
        RsLog.logUpload("checkZip $integer length = ${file.length()} minSize = $minSize file = ${file.absolutePath}")
        if (!file.exists()) return FileNotFoundException(file.absolutePath)
        if (file.length() < minSize) return Throwable("file length ${file.length()} < minSize $minSize")

        val zipFile = try {
            ZipFile(file.absolutePath)
        } catch (e: Exception) {
            RsLog.logUpload("unZip failed uploadId = ${projectId} $integer path = ${file.absolutePath} e = ${e.message}")
            return e
        }
        try {
            zipFile.close()
        } catch (e: Exception) {
            return e
        }
        RsLog.logUpload("unZip success uploadId = ${projectId} $integer path = ${file.absolutePath}")

        return null
    }

    /**
     * validateFileData is null when needValidate is null. A null or empty CRC64 for any listed
     * file throws -10000, and a null CRC64 for the target throws -10025.
     */
    fun buildFileEntity(): FileEntity {
        val map = mutableMapOf<String, String>()

        zipEntity.needValidate?.forEach {

            val fileCRC64 = CRC64Util.getFileCRC64(it)
            if (fileCRC64 == null || fileCRC64.isEmpty()) {
                throw RsException(-10000, " getFileCRC64 failed,  failed file=${it}")
            }

            // Keyed by bare file name, so two files with the same name in different folders keep
            // only the later CRC.
            map[it.name] = fileCRC64
        }

        val zipCrc64 = CRC64Util.getFileCRC64(zipEntity.targetFile) ?: throw RsException(-10025, "${zipEntity.targetFile.name}zipCrc64为空")


        return FileEntity(
            id = zipEntity.id,
            path = zipEntity.targetFile.absolutePath,
            s3Path = zipEntity.s3Path,
            dbVersion = zipEntity.dbVersion,
            validateFileData = zipEntity.needValidate?.let {
                ValidateFileDataModel(
                    ValidateFileDataModel.ChecksumType.CRC64,
                    zipCrc64,
                    map,
                    "info",
                    projectModel.serverProjectId,
                    zipEntity.dbVersion,
                    total_size = zipEntity.targetFile.length(),
                    path = zipEntity.s3Path,
                    offline_id = projectModel.projectOfflineId,
                    scanID = zipEntity.scanId ?: "",
                    device_type = projectModel.deviceType.value
                )
            },
            isPoincareDeviceProduct = zipEntity.isPoincareDeviceProduct,
            mosaicCubeMaskEntity = zipEntity.mosaicCubeMaskEntity,
            scanId = zipEntity.scanId ?: "",
        ).apply {
            // Only when the flag is set and scanId is non-null: the target zip is removed when the
            // upload finishes, and every file of the matching scan when it succeeds. No matching
            // scan throws RsException.
            if (zipEntity.deleteWhenUploadFinish && zipEntity.scanId != null) {
                deleteWhenUploadFinish.add(zipEntity.targetFile.absolutePath)

                val scanModel = projectModel.scanModels.firstOrNull { it.scanId == zipEntity.scanId } ?: throw RsException(-10000, "找不到${zipEntity.scanId}")

                ProjectFileManager.getScanFiles(projectModel, scanModel).forEach {
                    deleteWhenUploadSuccess.add(it.absolutePath)
                }
            }

            // Entity-supplied paths are added after the scan files.
            if (zipEntity.deleteWhenUploadSuccess.isNotEmpty()) {
                deleteWhenUploadSuccess.addAll(zipEntity.deleteWhenUploadSuccess)
            }
        }
    }

}
