/*
 * Compresses one project's pending files: start() gets the entities still to compress from
 * FileListPrepare, records their count on the FileRecorder, announces each through
 * DerivedNoticeCenter and queues one ZipFileTask per entity on a private single-thread executor.
 * cancel() shuts that executor down and clears running, which start() checks before each
 * submission.
 */
package com.ellario.android.viewmodel.helper.derived

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 单个项目的文件压缩任务,使用[FileListPrepare.prepareUploadEntities]更新需要压缩的文件，并提交[zipExecutor]压缩单个文件
 */
class ZipProjectTask(val projectId: String, val fileRecorder: FileRecorder) {
    /**
     * The queue is unbounded, so onRejected fires only after the executor has been shut down.
     */
    private val zipExecutor = ZipExecutor(
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue<Runnable>(), // 队列
        ::createThread,
        ::onRejected,
    )

    /**
     * Names the worker after the project so its thread can be told apart in logs and dumps.
     */
    private fun createThread(runnable: Runnable) = Thread(runnable).apply {
        name = "zipFiles($projectId)"
    }

    private companion object {
        private fun onRejected(runnable: Runnable, executor: ThreadPoolExecutor) {
            RsLog.logUpload("$runnable rejected from $executor")
            // Throwing here propagates out of execute(), so a submission after cancel() aborts
            // start().
            throw RsException(80000, "$runnable rejected from $executor")
        }
    }

    @Volatile
    var running = true

    fun cancel() {
        RsLog.logUpload("取消压缩 $projectId")
        zipExecutor.shutdownNow()
        running = false
    }

    @Throws(RsException::class, IOException::class)
    fun start() {
        RsLog.logUpload("开启压缩task $projectId")
        running = true
        // 将未压缩的文件加入压缩队列
        val prepareUploadEntities = FileListPrepare(projectId).prepareUploadEntities()
        fileRecorder.updateUploadFileEntityCount(prepareUploadEntities.size)
        for (uploadEntity in prepareUploadEntities) {
            RsLog.logUpload("准备创建压缩单一任务 $uploadEntity")
            // Checked on every entity, so a cancel() during the loop stops further submissions.
            if (!running) {
                RsLog.logUpload("压缩中断 $projectId")
                return
            }
            DerivedNoticeCenter.instance.notifyZipStarted(projectId, uploadEntity.id)
            zipExecutor.execute(
                ZipFileTask(
                    projectId,
                    uploadEntity,
                    prepareUploadEntities.size,
                    fileRecorder,
                )
            )
        }
    }
}
