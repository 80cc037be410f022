/*
 * Runs and tracks the background download and upload work for one project. Shot-file downloads run
 * one at a time on a single-thread executor, and tar downloads run on a three-thread executor. Tar
 * futures are kept in a map keyed by scanId, so a second request for a scanId that is still
 * running is ignored. Each tar entry is removed when its download finishes. Uploads first zip the
 * project and then upload it, sharing one FileRecorder between the two steps, and each failure is
 * reported through DerivedNoticeCenter.
 */
package com.ellario.android.viewmodel.helper.derived

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.FileUtils2
import com.ellario.android.viewmodel.helper.derived.params.ShootFileDownloadParam
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ProjectTaskManager(private val projectId: String) {

    /**
     * The map is created on first access. It holds at most one future per scanId.
     */
    private val downloadTarTaskHolder: Lazy<ConcurrentHashMap<String, Future<*>>> =
        lazy { ConcurrentHashMap<String, Future<*>>() }

    private val downloadTarTasks: ConcurrentHashMap<String, Future<*>>
        get() = downloadTarTaskHolder.value

    private val shootFileThreadCount = AtomicInteger()
    /**
     * It has one core thread and an unbounded queue, so shot-file downloads run strictly one after
     * another in the order they were submitted.
     */
    private val shootFileExecutor: ThreadPoolExecutor = object : ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        ThreadFactory { r -> newShootFileThread(r) },
        RejectedExecutionHandler { r, executor -> rejectShootFileTask(r, executor) }
    ) {
        override fun toString(): String {
            return "下载拍摄文件executor:${super.toString()}"
        }
    }

    private val tarThreadCount = AtomicInteger()
    /**
     * Up to three tar downloads run at the same time, and any further requests wait in the
     * unbounded queue.
     */
    private val tarExecutor: ThreadPoolExecutor =
        object : ThreadPoolExecutor(
            3,
            3,
            0L,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue<Runnable>(),
            ThreadFactory { r -> newTarThread(r) },
            RejectedExecutionHandler { r, executor ->
                rejectTarTask(
                    r,
                    executor
                )
            }) {
            override fun toString(): String {
                return "下载tar executor:${super.toString()}"
            }
        }

    /**
     * Each new thread takes the next counter value, so the first thread is named
     * downloadShootFiles1(projectId), then downloadShootFiles2, and so on.
     */
    private fun newShootFileThread(runnable: Runnable): Thread {
        val thread = Thread(runnable)
        thread.name = "downloadShootFiles${shootFileThreadCount.incrementAndGet()}(${projectId})"
        return thread
    }

    /**
     * Turns a rejected task into an RsException with code 80000 instead of the executor's default
     * exception, so downloadShootFiles can catch it and report a failure.
     */
    private fun rejectShootFileTask(
        r: Runnable,
        executor: ThreadPoolExecutor
    ) {
        throw RsException(80000, "$r rejected from $executor")
    }

    private fun newTarThread(runnable: Runnable): Thread {
        val thread = Thread(runnable)
        thread.name = "downloadTarExecutor${tarThreadCount.incrementAndGet()}(${projectId})"
        return thread
    }

    /**
     * Uses the same code 80000 as the shot-file executor. The exception reaches the catch in
     * downloadTar.
     */
    private fun rejectTarTask(
        r: Runnable,
        executor: ThreadPoolExecutor
    ) {
        throw RsException(80000, "$r rejected from $executor")
    }

    fun cancelAllTarTasks() {
        // Collections.list copies the keys first, so entries removed by finishing downloads during
        // the loop do not disturb the iteration.
        for (scanId in Collections.list(downloadTarTasks.keys())) {
            cancelTarTask(scanId)
        }
    }

    // Only logs; the running download is not actually cancelled.
    fun cancelTarTask(scanId: String) {
        RsLog.logDefault("取消 tar 下载(不真正取消)，${scanId} ${downloadTarTasks[scanId]}")
    }

    private var zipTask: ZipProjectTask? = null
    private var uploadTask: UploadProjectTask? = null

    /**
     * Both calls are null-safe, so calling this before uploadFiles has run does nothing.
     */
    fun cancelProjectTasks() {
        uploadTask?.stop()
        zipTask?.cancel()
    }

    fun downloadShootFiles(shootFileDownloadParam: ShootFileDownloadParam) {
        // The started notice goes out before the task is queued. A rejected task is then followed
        // by a failed notice for the same scanId.
        DerivedNoticeCenter.instance.notifyShootFileDownloadStarted(
            shootFileDownloadParam.projectId,
            shootFileDownloadParam.scanId
        )
        try {
            shootFileExecutor.execute(ShootFileDownloadTask(shootFileDownloadParam))
        } catch (e: RsException) {
            DerivedNoticeCenter.instance.notifyShootFileDownloadFailed(shootFileDownloadParam, e)
        }
    }

    fun downloadTar(tarDownloadParam: TarDownloadParam, caller: Caller) {
        val scanId = tarDownloadParam.scanId

        RsLog.logDefault("downloadTar ${scanId} 进行中的任务 ${downloadTarTasks.keys().toList().size} 个")

        // There are three cases. A finished future is dropped and the download starts again, a
        // running one makes this call return, and no entry means a fresh start.
        val existingFuture = downloadTarTasks[scanId]
        existingFuture?.also { future ->
            RsLog.logDefault("有相同 scanId 的 tar 下载任务 ${tarDownloadParam} ${future}")
        }

        when {
            existingFuture?.isDone == true -> {
                downloadTarTasks.remove(scanId)
            }

            existingFuture?.isDone == false -> {
                RsLog.logDefault("有相同 scanId 的 tar 正在下载中，忽略这次下载 ${tarDownloadParam} ${existingFuture}")
                return
            }
        }

        DerivedNoticeCenter.instance.notifyTarDownloadStarted(
            tarDownloadParam.projectId,
            scanId
        )
        try {
            // When the download ends, with or without an exception, the callback removes the
            // scanId entry through caller.run. This lets the same scanId be downloaded again
            // later.
            val task =
                TarDownloadTask(tarDownloadParam) { rsException ->
                    RsLog.logDefault("下载tar结束了${rsException} ${tarDownloadParam}")
                    caller.run("下载tar结束") {
                        downloadTarTasks.remove(tarDownloadParam.scanId)
                    }
                }
            // Wraps the task in a FutureTask with a null result so the map can query isDone.
            // toString is overridden so log lines show the parameters and the state.
            val tarFutureTask =
                object : FutureTask<Any?>(
                    task,
                    null
                ) {
                    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
                        return super.cancel(mayInterruptIfRunning)
                    }

                    override fun toString(): String {
                        return "下载 tar FutureTask param = $tarDownloadParam isDone = $isDone isCanceled = ${isCancelled}"
                    }
                }
            tarExecutor.execute(tarFutureTask)

            // The future is stored only after execute succeeds, so a rejected task never leaves an
            // entry behind.
            downloadTarTasks[scanId] = tarFutureTask
        } catch (e: RsException) {
            DerivedNoticeCenter.instance.notifyTarDownloadFailed(tarDownloadParam, e)
        }
    }

    fun uploadFiles(uploadProjectId: String) {
        try {
            // Trash cleanup and the upload start sit in the outer try, whose RsException catch
            // reports an upload failure.
            FileUtils2.launchAutoCleanTrash()
            RsLog.logDefault("执行上传 $uploadProjectId")
            // One FileRecorder is shared by the zip task and the upload task, so the upload works
            // from what the zip step recorded.
            val fileRecorder = FileRecorder()
            try {
                // The task is stored in a field before start, so cancelProjectTasks can reach it.
                zipTask = ZipProjectTask(projectId, fileRecorder)
                zipTask?.start()
            } catch (e: Exception) {
                RsLog.logDefault("压缩异常 $e ${e.message}")
                DerivedNoticeCenter.instance.notifyZipFailed(
                    projectId,
                    "",
                    RsException(msg = e.message.toString())
                )
                RsLog.logDefault("文件准备异常，通知上传失败 $e ${e.message}")
                DerivedNoticeCenter.instance.notifyUploadFailed(
                    projectId,
                    RsException(
                        msg = e.message.toString()
                    )
                )
                return
            } catch (t: Throwable) {
                RsLog.logDefault("压缩异常 $t ${t.message}")
                DerivedNoticeCenter.instance.notifyZipFailed(
                    projectId,
                    "",
                    RsException(msg = t.message.toString())
                )
                RsLog.logDefault("文件准备异常，通知上传失败 $t ${t.message}")
                DerivedNoticeCenter.instance.notifyUploadFailed(
                    projectId,
                    RsException(msg = t.message.toString())
                )
                return
            }
            // This point is only reached after zipTask.start() returns without throwing.
            uploadTask = UploadProjectTask(projectId, fileRecorder)
            uploadTask?.start(uploadProjectId)
        } catch (e: RsException) {
            RsLog.logDefault("uploadFiles异常" + e.message)
            DerivedNoticeCenter.instance.notifyUploadFailed(projectId, e)
        }
    }
}
