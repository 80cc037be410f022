/*
 * Uploads a single file through the client's transfer, retrying on failure and reporting every
 * step to UploadCallback. doUpload makes a first attempt with the normal credential. If that fails
 * and the project credential has a backupHost, it clears the transfer cache and makes up to two
 * attempts with a credential rewritten to the backup keys. If the upload is still failing, it
 * makes one last attempt with the normal credential. The outcome of each attempt is carried in
 * uploadThrowable and accessUrl, which the success and error lambdas set, and data validation runs
 * only after a successful upload.
 */
package com.lansaren.android.filetransfer.base

import android.content.Context
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.LinkedHashMap

/**
 * 单个文件的上传任务
 */
class FileUploadTaskNew(
    private val context: Context,
    private val uploadProjectId: String,
    private val transferClient: TransferClient,
    private val fileEntity: FileEntity,
    private val uploadCallback: UploadCallback
) : IFileUploadTask {
    /**
     * Shared by uploadSynchronized and every transfer call made by this task, so both serialise on
     * the same monitor.
     */
    private val lock = Any()
    /**
     * URL from the latest successful attempt, passed to onFileUploaded; stays empty if no attempt
     * succeeded.
     */
    private var accessUrl = ""
    /**
     * Outcome of the most recent attempt: onError sets it and onSuccess clears it, so a later
     * success wipes an earlier failure. Volatile makes writes from the callback thread visible to
     * doUpload.
     */
    @Volatile
    private var uploadThrowable: Throwable? = null
    /**
     * Hands this one file and the shared lock to the transfer's beginBatch; a null exception
     * message is logged as an empty string.
     */
    override fun cancel() {
        transferClient.transfer.beginBatch(context, uploadProjectId, listOf(fileEntity), lock, {
            uploadCallback.onStart()
        }, { e -> transferClient.log(e.message ?: "") })
    }

    // 通过lock串行执行上传
    @Throws(IOException::class, InterruptedException::class, NoSuchAlgorithmException::class)
    fun uploadSynchronized() {
        // Only calls that go through this method wait for each other; a direct call to doUpload is
        // not serialised.
        synchronized(lock) {
            doUpload()
        }
    }


    /**
     * 上传
     */
    @Throws(IOException::class, InterruptedException::class, NoSuchAlgorithmException::class)
    fun doUpload() {
        // A missing file gets an onFileStart and onFileError pair with no upload attempt and no
        // retry.
        val file = File(fileEntity.path)
        if (!file.exists()) {
            transferClient.log("文件不存在 ${file.absolutePath}")
            uploadCallback.onFileStart(fileEntity)
            uploadCallback.onFileError(fileEntity, FileNotFoundException(fileEntity.path))
            return
        }
        // onFileStart also fires from each attempt's onStart lambda, so a listener can receive it
        // several times for one file.
        uploadCallback.onFileStart(fileEntity)
        transferClient.log("开始上传 ${fileEntity.path}")

        // First attempt. The credential is picked on each call: a scan credential keyed by scanId
        // for isPoincareDeviceProduct files, otherwise the project credential.
        transferClient.transfer.uploadFileChecked(context, uploadProjectId, fileEntity, lock, {
            if (fileEntity.isPoincareDeviceProduct) {
                transferClient.getScanCredential(fileEntity.scanId)
            } else {
                transferClient.getProjectCredential(uploadProjectId)
            }
        }, {
            // Uses "prefix" from the project credential, or "Prefix" when the first is missing or
            // empty, and prepends it to the validation path unless the path already contains it.
            // For example, prefix "p/" and path "a.jpg" give "p/a.jpg", and a rerun leaves it
            // unchanged. upload_start_time is overwritten on every attempt.
            fileEntity.validateFileData?.let {
                val projectCredential = transferClient.getProjectCredential(uploadProjectId)
                val prefix =
                    if (projectCredential.values.get("prefix").isNullOrEmpty()) {
                        projectCredential.values.get("Prefix")
                    } else {
                        projectCredential.values.get("prefix")
                    }
                if (!prefix.isNullOrEmpty() && !it.path.contains(prefix)) {
                    it.path = "${prefix}${it.path}"
                }
                fileEntity.validateFileData?.upload_start_time = System.currentTimeMillis()
            }
            uploadCallback.onFileStart(fileEntity)
        }, { progress ->
            uploadCallback.onFileProgress(fileEntity, progress)
        }, { url ->
            uploadThrowable = null
            accessUrl = url
            RsLog.logUpload("上传完成 ${fileEntity.path} accessUrl = $accessUrl")
        }, {
            uploadThrowable = it
        }, { log ->
            transferClient.log(log)
        })
        // The outcome is read as soon as uploadFileChecked returns, so only callbacks that ran
        // before the return are counted.
        RsLog.logUpload("首次上传结果 ${fileEntity.s3Path} uploadThrowable = $uploadThrowable")
        // Each retry waits tryCount × 2000 ms. The first backup attempt waits 2000 ms and the
        // second 4000 ms. The final attempt waits 2000 ms when there is no backup host, or 6000 ms
        // after both backup attempts fail.
        var tryCount = 1
        if (uploadThrowable != null) {
            //<editor-fold desc="上传失败 backUpHost 重试流程">
            RsLog.logUpload("上传失败了 $uploadThrowable $fileEntity")
            val projectCredential = transferClient.getProjectCredential(uploadProjectId)
            // A missing key becomes "", which skips the backup path and goes straight to the final
            // attempt.
            val backUpHost = projectCredential.values["backupHost"] ?: ""
            RsLog.logUpload("backupHost = $backUpHost")
            if (backUpHost.isNotEmpty()) {
                val waitMills = tryCount * 2000L
                RsLog.logUpload("使用备用域名再尝试一下 wait $waitMills")
                Thread.sleep(waitMills)
                // Done once, before the backup attempts, so the transfer rebuilds its client from
                // the backup credential. The later original-host attempt runs without another
                // clear.
                transferClient.transfer.clearCache(uploadProjectId)
                RsLog.logUpload("为了使用backUpHost，清理掉transfer的CosXmlService或OSSClient缓存，projectId=$uploadProjectId")
                // 使用备用域名重试
                transferClient.transfer.uploadFileChecked(context, uploadProjectId, fileEntity, lock, {
                    val credential = transferClient.getProjectCredential(uploadProjectId)
                    val values = credential.values
                    // Copies every project value, then overwrites the main keys with their backup*
                    // counterparts. A missing backup key becomes "" rather than keeping the
                    // primary value. The expiry is taken unchanged from the project credential.
                    val backupHostMap = LinkedHashMap<String, String>()
                    backupHostMap.putAll(values)
                    backupHostMap["host"] = values["backupHost"] ?: ""
                    backupHostMap["token"] = values["backupToken"] ?: ""
                    backupHostMap["secretId"] = values["backupSecretId"] ?: ""
                    backupHostMap["secretKey"] = values["backupSecretKey"] ?: ""
                    backupHostMap["bucket"] = values["backupBucket"] ?: ""
                    backupHostMap["region"] = values["backupRegion"] ?: ""
                    backupHostMap["prefix"] = values["backupPrefix"] ?: ""
                    RsLog.logUpload("使用backUpHost：${backupHostMap["host"]}")
                    Credential(credential.expiredTimeSec, backupHostMap)
                }, {
                    // The validation prefix still comes from the project credential's
                    // "prefix"/"Prefix", not from backupPrefix in the map above.
                    fileEntity.validateFileData?.let {
                        val projectCredential = transferClient.getProjectCredential(uploadProjectId)
                        val prefix =
                            if (projectCredential.values.get("prefix").isNullOrEmpty()) {
                                projectCredential.values.get("Prefix")
                            } else {
                                projectCredential.values.get("prefix")
                            }
                        if (!prefix.isNullOrEmpty() && !it.path.contains(prefix)) {
                            it.path = "${prefix}${it.path}"
                        }
                        fileEntity.validateFileData?.upload_start_time = System.currentTimeMillis()
                    }
                    uploadCallback.onFileStart(fileEntity)
                }, { progress ->
                    uploadCallback.onFileProgress(fileEntity, progress)
                }, { url ->
                    uploadThrowable = null
                    accessUrl = url
                    RsLog.logUpload("上传完成 ${fileEntity.path} accessUrl = $accessUrl")
                }, {
                    uploadThrowable = it
                }, { log ->
                    transferClient.log(log)
                })
                // Set even when the backup attempt succeeded; in that case uploadThrowable is null
                // and no later wait uses it.
                tryCount = 2
                RsLog.logUpload("使用备用域名上传结果 ${fileEntity.s3Path} uploadThrowable = $uploadThrowable")
                // Second backup attempt, identical to the first, made only when the first failed.
                if (uploadThrowable != null) {
                    val waitMills = tryCount * 2000L
                    RsLog.logUpload("备用域名尝试失败，重试一次 wait $waitMills")
                    Thread.sleep(waitMills)
                    // 使用备用域名重试
                    transferClient.transfer.uploadFileChecked(context, uploadProjectId, fileEntity, lock, {
                        val credential = transferClient.getProjectCredential(uploadProjectId)
                        val values = credential.values
                        val backupHostMap = LinkedHashMap<String, String>()
                        backupHostMap.putAll(values)
                        backupHostMap["host"] = values["backupHost"] ?: ""
                        backupHostMap["token"] = values["backupToken"] ?: ""
                        backupHostMap["secretId"] = values["backupSecretId"] ?: ""
                        backupHostMap["secretKey"] = values["backupSecretKey"] ?: ""
                        backupHostMap["bucket"] = values["backupBucket"] ?: ""
                        backupHostMap["region"] = values["backupRegion"] ?: ""
                        backupHostMap["prefix"] = values["backupPrefix"] ?: ""
                        RsLog.logUpload("使用backUpHost：${backupHostMap["host"]}")
                        Credential(credential.expiredTimeSec, backupHostMap)
                    }, {
                        fileEntity.validateFileData?.let {
                            val projectCredential = transferClient.getProjectCredential(uploadProjectId)
                            val prefix =
                                if (projectCredential.values.get("prefix").isNullOrEmpty()) {
                                    projectCredential.values.get("Prefix")
                                } else {
                                    projectCredential.values.get("prefix")
                                }
                            if (!prefix.isNullOrEmpty() && !it.path.contains(prefix)) {
                                it.path = "${prefix}${it.path}"
                            }
                            fileEntity.validateFileData?.upload_start_time = System.currentTimeMillis()
                        }
                        uploadCallback.onFileStart(fileEntity)
                    }, { progress ->
                        uploadCallback.onFileProgress(fileEntity, progress)
                    }, { url ->
                        uploadThrowable = null
                        accessUrl = url
                        RsLog.logUpload("上传完成 ${fileEntity.path} accessUrl = $accessUrl")
                    }, {
                        uploadThrowable = it
                    }, { log ->
                        transferClient.log(log)
                    })
                    // Makes the final original-host attempt wait 6000 ms.
                    tryCount = 3
                }
            }
            //</editor-fold>
        }
        // Final attempt with the original credential selection. It runs when no backup host exists
        // or when both backup attempts failed.
        if (uploadThrowable != null) {
            val waitMills = tryCount * 2000L
            RsLog.logUpload("最后发现上传还是失败，重试一次，使用原始域名 wait $waitMills")
            Thread.sleep(waitMills)
            transferClient.transfer.uploadFileChecked(context, uploadProjectId, fileEntity, lock, {
                if (fileEntity.isPoincareDeviceProduct) {
                    transferClient.getScanCredential(fileEntity.scanId)
                } else {
                    transferClient.getProjectCredential(uploadProjectId)
                }
            }, {
                fileEntity.validateFileData?.let {
                    val projectCredential = transferClient.getProjectCredential(uploadProjectId)
                    val prefix =
                        if (projectCredential.values.get("prefix").isNullOrEmpty()) {
                            projectCredential.values.get("Prefix")
                        } else {
                            projectCredential.values.get("prefix")
                        }
                    if (!prefix.isNullOrEmpty() && !it.path.contains(prefix)) {
                        it.path = "${prefix}${it.path}"
                    }
                    fileEntity.validateFileData?.upload_start_time = System.currentTimeMillis()
                }
                uploadCallback.onFileStart(fileEntity)
            }, { progress ->
                uploadCallback.onFileProgress(fileEntity, progress)
            }, { url ->
                uploadThrowable = null
                accessUrl = url
                RsLog.logUpload("上传完成 ${fileEntity.path} accessUrl = $accessUrl")
            }, {
                uploadThrowable = it
            }, { log ->
                transferClient.log(log)
            })
        }
        // From here, uploadThrowable holds the result of whichever attempt ran last.
        RsLog.logUpload("上传最后结果 ${fileEntity.s3Path} uploadThrowable = $uploadThrowable")
        if (uploadThrowable != null) {
            // Reports only the last attempt's error; errors from earlier attempts are not
            // reported.
            uploadCallback.onFileError(fileEntity, uploadThrowable!!)
        } else {
            // Validation runs only after a successful upload, and upload_end_time is stamped
            // before it.
            if (fileEntity.validateFileData != null) {
                fileEntity.validateFileData?.upload_end_time = System.currentTimeMillis()
                RsLog.logUpload("开始校验 ${fileEntity.path}")
                val validateResult =
                    CaptureGlobal.instance.validateFileData(fileEntity.validateFileData)
                RsLog.logUpload("校验结果 ${fileEntity.path}")
                // The file counts as uploaded only when the result's first value is true. A null
                // result or false reports an error, using the second value as the message or a
                // default text.
                if (validateResult?.first == true) {
                    RsLog.logUpload("上传完成 ${fileEntity.path}")
                    uploadCallback.onFileUploaded(fileEntity, accessUrl)
                } else {
                    uploadCallback.onFileError(
                        fileEntity,
                        Exception(
                            validateResult?.second ?: "file validate failed, ${fileEntity.path}"
                        )
                    )
                }
            } else {
                // Without validation data, the successful upload is reported directly.
                RsLog.logUpload("上传完成 ${fileEntity.path}")
                uploadCallback.onFileUploaded(fileEntity, accessUrl)
            }
        }
    }
}
