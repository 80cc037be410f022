/*
 * Uploads one project's files. A single loop thread takes FileEntity items from
 * fileRecorder.fileQueue and hands each one, as an UploadFileTask, to a pool of three upload
 * threads. Each task calls TransferClient.startFileUpload, reports per-file and overall progress
 * to DerivedNoticeCenter, and records finished files in fileRecorder; once every file is in, the
 * project is submitted. All threads share the volatile uploading flag, and the first terminal
 * event clears it, which shuts both executors down. Because of that, start is meant to run only
 * once per instance.
 */
package com.ellario.android.viewmodel.helper.derived

import android.util.Log

import com.lansaren.android.lazyInstance
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.TransferClient
import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.ellario.android.viewmodel.VModelGlobal

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.math.max

class UploadProjectTask(
    private val projectId: String,
    private val fileRecorder: FileRecorder
) {

    /**
     * Runs only the blocking queue-draining loop from start; shutting it down with shutdownNow
     * interrupts that loop's take().
     */
    private val loopExecutor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    /**
     * Has exactly three core and three max threads and an unbounded queue, so up to three files
     * upload at once and the rest wait. The queue never fills, so a task is rejected only after
     * shutdown, and the handler then throws RsException out of execute on the submitting thread.
     */
    private val uploadExecutor = object : ThreadPoolExecutor(
        3, 3, 0L, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        { r ->
            val th = Thread(r)
            // Puts the project id in each thread name so threads from different projects' pools
            // can be told apart.
            th.name = "uploadFiles($projectId)"
            th
        },
        { r, executor -> throw RsException(80000, "${r} rejected from $executor") }
    ) {
        // Labels the pool, so the rejection message names this executor.
        override fun toString(): String {
            return "上传文件executor:${super.toString()}"
        }
    }

    /**
     * Holds overall progress across every UploadFileTask of one start call; all those tasks share
     * one instance.
     */
    inner class ProgressRecord {
        /**
         * Starts at -1 so the first reported value, even 0, counts as a rise and gets posted.
         */
        @Volatile
        private var progress: Int = -1
        private var totalCount: Int = 1

        fun getProgress(): Int {
            return progress
        }

        fun setTotalCount(total: Int) {
            totalCount = total
        }

        /**
         * Locks on the record itself, the same monitor noticeTaskProgress holds, so the nested
         * call re-enters the lock without blocking.
         */
        @Synchronized
        fun setProgress(
            progressValue: Int
        ) {
            progress = progressValue

        }
    }

    /**
     * 标记是否正在执行
     */
    @Volatile
    private var uploading = true

    /**
     * Clears the flag first, which also shuts both pools, and then posts the cancel notice. A
     * second shutdownNow on an executor that is already shut down does nothing more.
     */
    fun stop() {
        setUploading(false)
        try {
            loopExecutor.shutdownNow()
        } catch (ex: Throwable) {
            RsLog.logUpload("loopBlockQueueExecutor 关闭线程池失败 $ex ${ex.message}")
        }
        DerivedNoticeCenter.notifyUploadCancelled(projectId)
    }

    fun isUploading() = uploading

    /**
     * Setting false shuts loopExecutor and uploadExecutor down for good, so start must not be
     * called again on this instance afterwards.
     */
    fun setUploading(uploading: Boolean) {
        // Volatile, so the loop thread and every upload thread see the change at their next
        // isUploading() check.
        this.uploading = uploading
        if (!this.uploading) {
            RsLog.logUpload("要关闭 loopBlockQueueExecutor")
            try {
                // shutdownNow interrupts the loop thread blocked in fileQueue.take(), so the loop
                // ends through its InterruptedException catch and does not wait for another
                // entity.
                loopExecutor.shutdownNow()
            } catch (ex: Throwable) {
                RsLog.logUpload("loopBlockQueueExecutor 关闭线程池失败 $ex ${ex.message}")
            }
            // A plain shutdown lets queued and running file tasks go on; each one checks
            // isUploading() first and returns at once, and late callbacks skip their work because
            // the flag is false.
            uploadExecutor.shutdown()
        }
    }

    /**
     * uploadProjectId is the remote id passed to startFileUpload and submitProject, while
     * projectId only keys the notices.
     */
    fun start(uploadProjectId: String) {
        RsLog.logUpload("开启上传task $uploadProjectId")
        try {
            // A fresh record per call, so overall progress restarts from -1.
            val progressRecord = ProgressRecord()
            progressRecord.setTotalCount(fileRecorder.totalUploadCount)
            loopExecutor.execute {
                try {
                    RsLog.logUpload("上传循环进行中 $uploading")
                    var uploadStartPost = false
                    // The flag is read only between items; while take() blocks, only an interrupt
                    // from shutdownNow ends the wait.
                    while (uploading) {
                        RsLog.logUpload("准备从队列中获取entity")
                        val entity: FileEntity = fileRecorder.fileQueue.take()
                        RsLog.logUpload("获取到entity $entity")
                        // An entity whose id equals DerivedManager.zipFailAction marks a failed
                        // compression. It stops the whole run and is reported as that entity's
                        // failure, and it is never uploaded.
                        if (entity.id == DerivedManager.zipFailAction) {
                            RsLog.logUpload("获取到压缩失败entity $entity")
                            setUploading(false)
                            DerivedNoticeCenter.notifyUploadFileFailed(
                                projectId,
                                entity,
                                RsException(msg = "有压缩失败任务，强制停止上传")
                            )
                            break
                        }
                        // Posts the start notice once, on the first real entity, so a run that
                        // ends on the zip-fail marker never posts it.
                        if (!uploadStartPost) {
                            uploadStartPost = true
                            DerivedNoticeCenter.notifyUploadStarted(projectId)
                        }
                        uploadExecutor.execute(
                            UploadFileTask(
                                projectId,
                                uploadProjectId,
                                entity,
                                progressRecord
                            )
                        )
                    }
                } catch (ex: InterruptedException) {
                    RsLog.logUpload("上传线程中断，正常现象${ex.message}")
                }
            }
        } catch (ex: InterruptedException) {
            RsLog.logUpload("上传线程中断，正常现象${ex.message}")
        }
    }


    /**
     * Uploads one file, then turns the client's callbacks into notices and shared state updates.
     * The shared state is fileRecorder, the uploading flag and the common ProgressRecord.
     */
    inner class UploadFileTask(
        private val projectId: String,
        private val uploadProjectId: String,
        private val fileEntity: FileEntity,
        private val progressRecord: ProgressRecord
    ) :
        Runnable {

        init {
            RsLog.logUpload("创建单一上传task $projectId $uploadProjectId ${fileEntity.path}")
        }

        /**
         * VModelGlobal.client is read the first time getClient() runs, which happens on the pool
         * thread inside run.
         */
        private val clientLazy = lazyInstance { VModelGlobal.client }

        private fun getClient(): TransferClient {
            return clientLazy.value
        }

        override fun run() {
            try {
                RsLog.logUpload("执行单一上传 ${fileEntity.path}")
                // A task that was queued before the run stopped returns here without uploading.
                if (!isUploading()) {
                    RsLog.logUpload("任务取消 ${fileEntity.path}")
                    return
                }
                if (!Thread.currentThread().isInterrupted) {
                    // Per-task high-water mark, so this file's progress notices only ever rise.
                    var fileUploadProgress = -1
                    val noticeEntityProgress = { progress: Int, entity: FileEntity ->
                        if (progress > fileUploadProgress) {
                            fileUploadProgress = progress
                            DerivedNoticeCenter.notifyUploadFileProgress(
                                projectId,
                                progress,
                                entity
                            )
                        }
                    }

                    // The compare, clamp and notify happen under the record's lock, so two threads
                    // cannot post overall progress out of order or move it backwards. A value of
                    // 120 is stored and posted as 100, and a value of 0 counts because the record
                    // starts at -1.
                    val noticeTaskProgress = { prog: Int -> synchronized(progressRecord) {
                        if (prog > progressRecord.getProgress()) {
                            progressRecord.setProgress(prog)
                            if (progressRecord.getProgress() > 100) {
                                progressRecord.setProgress(100)
                            } else if (progressRecord.getProgress() < 0) {
                                progressRecord.setProgress(0)
                            }
                            DerivedNoticeCenter.notifyUploadProgress(
                                projectId,
                                progressRecord.getProgress()
                            )
                        }
                    } }
                    getClient().startFileUpload(
                        uploadProjectId = uploadProjectId,
                        fileEntity = fileEntity,
                        object : UploadCallback() {
                            override fun onFileProgress(fileEntity: FileEntity, progress: Int) {
                                noticeEntityProgress(progress, fileEntity)
                                // Estimates bytes done as the finished files' sizes plus a share
                                // of this file. With 400 bytes finished, a 200-byte file at 50%
                                // and 1000 bytes in all, (400+100)*100/1000 gives 50.
                                val total =
                                    fileRecorder.uploadSuccessMap.values.sum() +
                                            File(fileEntity.path).length() * (progress / 100.0)
                                // The floor of 1 keeps the division defined when totalFileMap is
                                // empty or sums to 0.
                                val totalAll = max(fileRecorder.totalFileMap.values.sum(), 1L)
                                val prog = ((total * 100.0) / totalAll).toInt()

                                noticeTaskProgress(prog)
                            }

                            override fun onFinish() {
                            }

                            override fun onStart() {
                                fileRecorder.reset()
                                setUploading(false)
                            }

                            override fun onFileStart(fileEntity: FileEntity) {
                                DerivedNoticeCenter.notifyUploadFileStarted(
                                    projectId,
                                    fileEntity
                                )
                            }

                            override fun onFileUploaded(
                                fileEntity: FileEntity,
                                accessUrl: String
                            ) {
                                // Callbacks that arrive after the run was stopped or the thread
                                // was interrupted record nothing and post nothing.
                                if (!Thread.currentThread().isInterrupted && isUploading()) {
                                    fileRecorder.uploadSuccessMap
                                        .put(fileEntity, File(fileEntity.path).length())
                                    val total =
                                        fileRecorder.uploadSuccessMap.values.sum()
                                    val totalAll = max(fileRecorder.totalFileMap.values.sum(), 1L)
                                    DerivedNoticeCenter.notifyUploadFileSuccess(
                                        projectId,
                                        fileEntity
                                    )

                                    // This uses Long arithmetic, so the result truncates:
                                    // 333*100/1000 gives 33.
                                    val prog = ((total * 100) / totalAll).toInt()
                                    noticeTaskProgress(prog)

                                    // The project is submitted only after the last file succeeds,
                                    // with this same callback, so its onSuccess or onError ends
                                    // the run; not once another file's failure stopped the run.
                                    fileRecorder.onUploadSuccess(fileEntity)
                                    if (fileRecorder.isUploadComplete() && isUploading()) {
                                        getClient().submitProject(uploadProjectId, this)
                                    }
                                } else {
                                    RsLog.logUpload("onSuccess任务已取消${fileEntity.id}")
                                }
                            }

                            override fun onProgress(progress: Int) {
                            }

                            override fun onError(e: Throwable) {
                                if (!Thread.currentThread().isInterrupted && isUploading()) {
                                    fileRecorder.reset()
                                    // Takes the error code from the first bracketed number in the
                                    // message, so "failed [401] auth" gives 401. A null message,
                                    // or text with no number between brackets, falls back to
                                    // -10000.
                                    DerivedNoticeCenter.notifyUploadFailed(
                                        projectId,
                                        RsException(
                                            e.message?.substringAfter("[")?.substringBefore("]")
                                                ?.toIntOrNull() ?: -10000,
                                            e.message.toString()
                                        )
                                    )
                                    // Runs after the notice, so the failure is posted before both
                                    // pools shut down.
                                    setUploading(false)
                                } else {
                                    RsLog.logUpload(
                                        "onTaskFailed任务已取消${fileEntity.id}"
                                    )
                                }

                            }

                            // Reached through the submitProject call, which reuses this callback.
                            // It ends the run by resetting the recorder, posting success and
                            // clearing the flag.
                            override fun onSuccess() {
                                fileRecorder.reset()
                                DerivedNoticeCenter.notifyUploadSucceeded(projectId)
                                setUploading(false)
                            }

                            override fun onFileError(
                                fileEntity: FileEntity,
                                throwable: Throwable
                            ) {
                                // Only the first file failure while the run is active resets and
                                // stops it; failures that arrive later are just logged.
                                if (!Thread.currentThread().isInterrupted && isUploading()) {
                                    fileRecorder.reset()
                                    setUploading(false)
                                    DerivedNoticeCenter.notifyUploadFileFailed(
                                        projectId,
                                        fileEntity,
                                        RsException(msg = throwable.message.toString())
                                    )
                                } else {
                                    RsLog.logUpload(
                                        "onFailed任务已取消${fileEntity.id}"
                                    )
                                }

                            }

                        })
                } else {
                    RsLog.logUpload("上传任务已取消 projectId = $projectId ${fileEntity.path}")
                }
            } catch (ex: InterruptedException) {
                RsLog.logUpload("上传线程中断，正常现象${ex.message}")
            } catch (exception: Exception) {
                // Any other exception from starting the upload, including one thrown by
                // getClient(), is handled like a file failure: it resets the recorder, stops the
                // run and posts a failure for this file.
                RsLog.logUpload("上传出现其他异常：${Log.getStackTraceString(exception)}，projectId = $projectId, file:${fileEntity.id}")
                fileRecorder.reset()
                setUploading(false)
                DerivedNoticeCenter.notifyUploadFileFailed(
                    projectId,
                    fileEntity,
                    RsException(msg = exception.message.toString())
                )
            }

        }

        /**
         * Names the task after its project, for log lines and for the pool's rejection message.
         */
        override fun toString(): String {
            return "$projectId 文件上传任务"
        }

    }
}
