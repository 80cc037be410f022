/*
 * Uploads a list of files on a background thread and reports every step to an upload callback on
 * the main thread. start() runs doUpload under a shared lock. doUpload first sums file sizes, then
 * walks a list that repeats the files several times, so a failed file gets more tries while a
 * finished one is skipped. It turns per-file progress into an overall percentage, checks each
 * finished file when it carries validation data, and then submits the successful files or reports
 * the last failure.
 */
package com.lansaren.android.filetransfer.base

import android.content.Context
import android.util.Log
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.UploadedInfo
import java.io.File
import java.io.FileNotFoundException

class FileUploadTask(
    private val context: Context,
    private val uploadProjectId: String,
    private val uploadedInfo: UploadedInfo?,
    private val transferClient: TransferClient,
    private val files: List<FileEntity>,
    private val uploadCallback: UploadCallback,
) : IFileUploadTask {

    /**
     * Passed to every transfer call and held by start() for the whole of doUpload, so two starts
     * of the same task run one after the other.
     */
    private val lock = Object()
    /**
     * Set by the failure handler and never reset, so it stays true even when a later retry of the
     * same file succeeds.
     */
    var isFailed:Boolean = false
    var isSucceeded:Boolean=false
    /**
     * Set by cancel() to stop overall onProgress posts, and reset by start() once doUpload
     * returns.
     */
    private var cancelled = false

    private fun doCancel(files: List<FileEntity>) {
        // Starts a batch on the transfer with the same files and lock, posts onStart, and logs the
        // error message (an empty string when the message is null).
        transferClient.transfer.beginBatch(context, uploadProjectId, files, lock,
            { Executor.postToMainThread { uploadCallback.onStart() } },
            { e -> Executor.postToMainThread{ transferClient.log(e.message ?: "") }})
    }

    private fun doUpload() {
        val filesLength = mutableMapOf<String, Long>()
        val uploadException = mutableMapOf<String, Throwable>()
        val uploadFailedFileList = mutableListOf<FileEntity>()
        val uploadSuccessFileList = mutableListOf<FileEntity>()
        val fileList = mutableListOf<FileEntity>()
        // The list holds the files once, plus once more for each unit of getMaxConcurrency(). For
        // example, 2 files with a concurrency of 3 give 8 entries; if the concurrency is 0 or less
        // there is a single pass.
        fileList.addAll(files)

        for (i in 1..transferClient.getMaxConcurrency()) {
            fileList.addAll(files)
        }

        var allUploadSize = 0L
        var uploadedSize = 0L
        var latestLeaderboardUploadedSize = 0L

        // Sizes already uploaded count toward both the total and the done amount. For example, 40
        // bytes done before and 60 new bytes make reported progress start at 40%.
        uploadedInfo?.scansSizeInfo?.forEach {
            allUploadSize += it.value
            uploadedSize += it.value
        }

        // 先获取所有文件大小
        for (i in files) {
            val file = File(i.path)
            // One missing file ends the whole task before any upload starts. It posts onFileStart,
            // onFileError and onError in that order, and never submits.
            if (!file.exists()) {
                transferClient.log("文件不存在 ${file.absolutePath}")
                Executor.postToMainThread {
                    uploadCallback.onFileStart(i)
                    uploadCallback.onFileError(i, FileNotFoundException(i.path))
                    uploadCallback.onError(FileNotFoundException(i.path))
                }
                return
            }
            val length = file.length()
            allUploadSize += length
            filesLength[i.id] = length
        }

        var latestProgress = 0

        try {
            // onFinish is posted before the first upload begins, not after the loop.
            Executor.postToMainThread { uploadCallback.onFinish() }

            for (i in fileList) {
                // Membership uses FileEntity equality, so entries already uploaded on an earlier
                // pass are skipped.
                if (uploadSuccessFileList.contains(i)) {
                    transferClient.log("已经上传完成，不重新上传 ${i.path}")
                } else {
                    if (uploadFailedFileList.contains(i)) {
                        transferClient.log("重新开始上传 ${i.path}")
                    } else {
                        transferClient.log("开始上传 ${i.path}")
                    }

                    // Ignores failures of a file already marked successful. Otherwise it records
                    // the error by file id and appends the file to the failed list, which can then
                    // hold the same file more than once.
                    val onFailedBlock: (Throwable) -> Unit = onFailedBlock@{ e ->
                        if (uploadSuccessFileList.contains(i)) return@onFailedBlock
                        isFailed=true
                        transferClient.log("上传失败,加入到上传失败列表 ${i.path} \n${Log.getStackTraceString(e)}")
                        uploadFailedFileList.add(i)
                        uploadException[i.id] = e
                        Executor.postToMainThread { uploadCallback.onFileError(i, e) }
                    }

                    transferClient.transfer.uploadFileChecked(context, uploadProjectId, i, lock,
                        { transferClient.getProjectCredential(uploadProjectId) },
                        {
                            val validateFileData = i.validateFileData
                            if (validateFileData != null) {
                                val credentialInfo = transferClient.getProjectCredential(uploadProjectId)
                                // Uses the "prefix" value unless it is null or empty, then falls
                                // back to "Prefix", then to an empty string.
                                val prefix = credentialInfo.values["prefix"].let {
                                    if (it?.isEmpty() != false) {
                                        credentialInfo.values["Prefix"]
                                    } else {
                                        credentialInfo.values["prefix"]
                                    }
                                } ?: ""
                                // The prefix is added only when the path does not already contain
                                // it, so a retry does not add it twice.
                                if (prefix.isNotEmpty() && !validateFileData.path.contains(prefix)) {
                                    validateFileData.path = prefix + validateFileData.path
                                }
                                validateFileData.upload_start_time = System.currentTimeMillis()
                            }
                            Executor.postToMainThread { uploadCallback.onFileStart(i) }
                        },
                        { progress: Int ->
                            Executor.postToMainThread { uploadCallback.onFileProgress(i, progress) }
                            // Worked example: 40 bytes uploaded, a 60-byte file at 50% progress
                            // gives 70, and with a total of 100 the overall value is 70%.
                            val currentSize =
                                uploadedSize.toFloat() + (filesLength[i.id] ?: 0) * (progress / 100f)
                            // The high-water mark only grows, so overall progress from this block
                            // never goes down, and a post happens only when the whole percentage
                            // changes.
                            if (currentSize.toLong() > latestLeaderboardUploadedSize) {
                                latestLeaderboardUploadedSize = currentSize.toLong()
                                val filesUploadedProgress =
                                    (latestLeaderboardUploadedSize * 100f / allUploadSize).toInt()
                                if (latestProgress != filesUploadedProgress) {
                                    latestProgress = filesUploadedProgress
                                    Executor.postToMainThread {
                                        if (!cancelled) uploadCallback.onProgress(filesUploadedProgress)
                                    }
                                }
                            }
                        },
                        { path: String ->
                            fun doSuccess(){
                                isSucceeded=true
                                // Only the first failed entry with the same path is removed; the
                                // file's size is added to uploadedSize before the overall
                                // percentage is computed.
                                uploadedSize += filesLength[i.id] ?: 0
                                transferClient.log("上传完成 ${i.path}")
                                uploadSuccessFileList.add(i)
                                val existFile =
                                    uploadFailedFileList.firstOrNull { ufile -> ufile.path == i.path }
                                existFile?.let {
                                    val removeResult =
                                        uploadFailedFileList.remove(it)
                                    transferClient.log("failedList remove $removeResult ${i.path}")
                                }
                                val filesUploadedProgress =
                                    (uploadedSize * 100f / allUploadSize)
                                Executor.postToMainThread {
                                    uploadCallback.onFileUploaded(i, path)
                                    uploadCallback.onProgress(filesUploadedProgress.toInt())
                                }
                            }

                            val validateFileData = i.validateFileData
                            if (validateFileData != null) {
                                validateFileData.upload_end_time = System.currentTimeMillis()
                                val validateResult =
                                    CaptureGlobal.validateFileData(validateFileData)
                                // A null result, or a first value that is not true, is handled as
                                // a failure. The message is the result's second value or a default
                                // naming the path.
                                if (validateResult?.first != true) {
                                    onFailedBlock(Exception(validateResult?.second ?: ("file validate failed, " + i.path)))
                                } else {
                                    doSuccess()
                                }
                            } else {
                                doSuccess()
                            }
                        },
                        onFailedBlock,
                        { transferClient.log(it) })

                }
            }
        } catch (e: Exception) {
            // Any exception thrown while queuing or running uploads ends the task with onError and
            // skips submission.
            e.printStackTrace()
            transferClient.log("上传失败 \n ${Log.getStackTraceString(e)}")
            Executor.postToMainThread { uploadCallback.onError(e) }
            return
        }

        // Submission happens only when no failure is left. onFilesUploaded returns a Throwable on
        // failure and null on success.
        if (uploadFailedFileList.isEmpty()) {
            transferClient.log("全部上传完成")
            val submitResult = transferClient.transfer.onFilesUploaded(uploadProjectId, uploadSuccessFileList)
            if (submitResult != null) {
                transferClient.log("上传最终失败，submit 失败\n ${Log.getStackTraceString(submitResult)}")
                Executor.postToMainThread { uploadCallback.onError(submitResult) }
            } else {
                Executor.postToMainThread { uploadCallback.onSuccess() }
            }
        } else {
            // Reports the exception recorded for the last file still in the failed list, falling
            // back to a generic Throwable when none was stored.
            val e = uploadException[uploadFailedFileList.last().id]
            transferClient.log("上传最终失败 \n ${Log.getStackTraceString(e)}")
            Executor.postToMainThread {
                uploadCallback.onError(e ?: Throwable("上传失败"))
            }
        }
    }

    override fun cancel() {
        // The batch call runs before the flag is set, so progress posts already queued may still
        // check the old value.
        doCancel(files)
        cancelled = true
    }

    fun start() {
        // The upload runs off the calling thread; the lock serializes repeated starts, and
        // cancelled is cleared only after doUpload finishes.
        Executor.execute {
            synchronized(lock) {
                doUpload()
                cancelled = false
            }
        }
    }

}
