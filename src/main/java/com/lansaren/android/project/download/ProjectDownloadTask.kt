/*
 * Downloads a list of points one floor at a time, producing groups in one thread and consuming
 * them in another. A producer task groups points by floor and puts each group, then an empty end
 * marker, into a capacity-one queue. The DownloadTask thread takes each group and submits every
 * point to a single-thread pool. It then waits on the futures in submission order. Success is
 * reported from the pool thread, and failures are reported from the DownloadTask thread, both
 * through the same callback.
 */
package com.lansaren.android.project.download

import androidx.annotation.WorkerThread
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.project.download.model.DownloadGroup
import com.lansaren.android.project.download.model.PointDownloadParam
import okhttp3.OkHttpClient
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * # 项目下载思路
 * 1. 将全集数据按照楼层分组，一个楼层为一个Group，它里面有若干[PointDownloadParam]
 * 2. 外部通过调用[run]下载全集，它会在[queue]中加入下载的楼层列表
 * 3. 执行[DownloadTask]，一直轮询[queue]
 * 4. 发现有Group时，将其所有的[PointDownloadParam]都在[DownloadTask.downloadFilesExecutor]下载(Future)
 *    并且将 [Future] 与对应的 [PointDownloadParam] 一起缓存到 [Map]
 * 5. 然后启动一个循环，循环[Map]，一直等待 [Future.get], 每完成一个点，就回调一次[scanFinishCallback]
 *
 */
class ProjectDownloadTask(
    val dependency: Dependency,
    val downloadList: List<PointDownloadParam>,
    val scanFinishCallback: (PointDownloadParam, RsException?) -> Unit,
) : Runnable {

    /**
     * Consumer thread that drains the shared queue until it sees the empty end marker or is
     * interrupted.
     */
    class DownloadTask(
        val queue: LinkedBlockingQueue<DownloadGroup>,
        val dependency: Dependency,
        val scanFinishCallback: (PointDownloadParam, RsException?) -> Unit,
    ) : Thread("DownloadTask") {

        /**
         * 同一时间只下载一个点
         */
        val downloadFilesExecutor: ThreadPoolExecutor =
            object :
                ThreadPoolExecutor(
                    1, 1, 0L, TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue(),
                    ::newThread,
                    ::rejectedExecution,
                ) {
                override fun toString(): String {
                    return "DownloadTaskPool:" + super.toString()
                }
            }
        private val threadCount = AtomicInteger()

        /**
         * Pool threads are created only on the first submit, after threadCount has been
         * initialized, so the bound reference is usable here.
         */
        private fun newThread(runnable: Runnable): Thread? =
            Thread(runnable).apply {
                name = "DownloadTaskPoolThread" + threadCount.incrementAndGet()
            }

        /**
         * Reached when submit is called after the pool has shut down; it surfaces as RsException
         * code 80000 instead of the default rejection.
         */
        private fun rejectedExecution(runnable: Runnable, pool: ThreadPoolExecutor) {
            throw RsException(
                80000,
                "" + runnable + " rejected from " + pool,
            )
        }

        /**
         * Created on the first download, so the HTTP client is built on a pool thread rather than
         * the consumer thread.
         */
        val downloader : Downloader by lazy {
            Downloader(OkHttpClient())
        }

        override fun run() {
            RsLog.logDefault("DownloadTask 线程开启")
            loop@ while (!isInterrupted) {
                try {
                    val downloadGroup = queue.take()
                    // Floor groups built by groupBy always contain at least one point, so only the
                    // marker from enqueueGroups is empty. Plain shutdown still lets
                    // already-submitted downloads finish.
                    if (downloadGroup.pointParams.isEmpty()) {
                        RsLog.logDefault("下载结束了，break")
                        downloadFilesExecutor.shutdown()
                        break
                    } else {
                        doWork(downloadGroup)
                    }

                } catch (e: InterruptedException) {
                    RsLog.logDefault("打断了下载task，忽略异常, " + e.message)
                    // Interrupts the running download and discards queued ones.
                    downloadFilesExecutor.shutdownNow()
                    break@loop
                }
            }
        }

        fun doWork(downloadGroup: DownloadGroup) {
            RsLog.logDefault("取出一个下载group: " + downloadGroup.pointParams.joinToString { it.scanId })
            // 支持每个点的进度回调
            val futureList = mutableMapOf<PointDownloadParam, Future<*>>()
            for (downloadParam in downloadGroup.pointParams) {
                val future = downloadFilesExecutor.submit {
                    toDownload(downloadParam)
                }
                futureList[downloadParam] = future
            }
            for (downloadParam in futureList.keys) {
                try {
                    RsLog.logDefault("等待下载完成" + downloadParam.scanId)
                    val future = futureList.getValue(downloadParam)
                    future.get()
                    RsLog.logDefault("下载完成" + downloadParam.scanId)
                } catch (e: RsException) {
                    RsLog.logDefault("下载异常" + downloadParam.scanId + " $e")
                    scanFinishCallback(downloadParam, e)
                } catch (e: InterruptedException) {
                    // Rethrown so run's handler stops the pool and ends the loop.
                    throw e
                } catch (e: Throwable) {
                    RsLog.logDefault(
                        "下载异常" + downloadParam.scanId + " " + e.message + " $e "
                                + e.cause?.message + " " + e.cause
                    )
                    if (e.cause is RsException) {
                        scanFinishCallback(downloadParam, e.cause as RsException)
                    } else {
                        scanFinishCallback(
                            downloadParam,
                            RsException(0, e.message ?: e.toString(), e)
                        )
                    }
                }
            }
        }

        /**
         * Runs on the pool thread. The null-error callback fires only if download returns without
         * throwing.
         */
        @WorkerThread
        fun toDownload(downloadParam: PointDownloadParam) {
            // 获得这个点对应的每个文件的下载任务
            val downloadModel = dependency.getProjectDownloadPoint(downloadParam)
            val storageSizeMFree = DownloadConstants.freeStorageMb
            RsLog.logDefault("----------------手机剩余空间 toDownload ${downloadParam.scanId} $storageSizeMFree M")
            // 如果手机剩余内存 小于配置
            if (storageSizeMFree < 50L) {
                throw RsException(93013, "storage short $storageSizeMFree < DownloadConstants.storageMinSizeMOfWrite")
            }
            DownloadUtil.instance.download(downloader, downloadParam, downloadModel)
            scanFinishCallback(downloadParam, null)
        }
    }

    /**
     * Capacity one makes put block until the consumer takes the previous group, so at most one
     * floor waits ahead of the one in progress.
     */
    val queue: LinkedBlockingQueue<DownloadGroup> by lazy {
        LinkedBlockingQueue<DownloadGroup>(1)
    }

    private fun enqueueGroups() {
        // 按照楼层将 [PointDownloadParam] 分组成为 [DownloadGroup]
        val groupedByFloor = downloadList.groupBy { it.floor }.toSortedMap()
        for (floor in groupedByFloor.keys) {
            RsLog.logDefault("准备下载楼层 $floor 的点，${groupedByFloor[floor]?.joinToString { it.scanId }}")
            val downloadPointList = groupedByFloor.getValue(floor)
            queue.put(DownloadGroup(downloadPointList))
        }

        // End marker that tells DownloadTask to stop after the last floor.
        queue.put(DownloadGroup(listOf()))
    }

    /**
     * 负责将下载列表(按楼层分组)按次序放到[ProjectDownloadTask.queue]中
     */
    val executor: ThreadPoolExecutor =
        object :
            ThreadPoolExecutor(
                1, 1, 0L, TimeUnit.MILLISECONDS,
                LinkedBlockingQueue(),
                ::newThread,
                ::rejectedExecution,
            ) {
            override fun toString(): String {
                return "ProjectDownloadTask:" + super.toString()
            }
        }
    private val threadCount = AtomicInteger()

    private fun newThread(runnable: Runnable): Thread? =
        Thread(runnable).apply {
            name = "ProjectDownloadTask" + threadCount.incrementAndGet()
        }

    private fun rejectedExecution(runnable: Runnable, pool: ThreadPoolExecutor) {
        throw RsException(
            80000,
            "" + runnable + " rejected from " + pool,
        )
    }

    val downloadTask by lazy {
        DownloadTask(queue, dependency, scanFinishCallback)
    }

    /**
     * Must be called once. A second call hits the already-shut-down executor and throws
     * RsException 80000.
     */
    override fun run() {

        // put blocks on the bounded queue, so enqueueing needs its own thread while the consumer
        // runs.
        executor.execute {
            enqueueGroups()
        }
        // Lets the single enqueue task finish, after which the pool thread exits.
        executor.shutdown()

        downloadTask.start()
    }

}
