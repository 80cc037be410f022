/*
 * Runs point-processing work for submitted scan parameters, one scan at a time, and reports each
 * outcome through a callback. submit wraps each PointDownloadParam in a PriorityTask and hands it
 * to a single-thread executor, whose priority queue orders waiting tasks by numeric scan id. Each
 * PriorityTask then runs three dependency calls on its own two-thread pool: downloadPoint first,
 * then pausePointDownload and deletePoint together. Success or failure reaches scanFinishCallback
 * exactly once per task, on the single worker thread.
 */
package com.lansaren.android.project.download

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.project.download.model.PointDownloadParam
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.system.measureTimeMillis

/**
 * dependency supplies the three per-scan operations; scanFinishCallback receives null on success
 * or the RsException that ended the pipeline.
 */
class ProjectAlgorithmTask(
    val dependency: Dependency,
    val scanFinishCallback: (PointDownloadParam, RsException?) -> Unit
) {


    /**
     * Shared by every thread this instance creates, so worker names run ProjectAlgorithmTask1,
     * ProjectAlgorithmTask2 and so on.
     */
    private val threadCounter = AtomicInteger()


    // Single worker; queued tasks are ordered by scan id through PriorityTask.compareTo
    private val algorithmExecutor: ThreadPoolExecutor by lazy {
        val factory = ThreadFactory { r: Runnable ->
            val taskName = "ProjectAlgorithmTask" + threadCounter.incrementAndGet()
            val thread = Thread(r)
            thread.name = taskName
            thread
        }
        // Throws RsException on the thread that called execute, so a rejected submit fails in the
        // caller rather than being dropped.
        val rejectedExecutionHandler =
            RejectedExecutionHandler { r: Runnable, executor: ThreadPoolExecutor ->
                throw RsException(
                    80000,
                    "$r rejected from $executor"
                )
            }
        // The first task given to an idle pool goes straight to the new worker, so priority order
        // applies only to tasks still waiting in the queue.
        object : ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            PriorityBlockingQueue(),
            factory,
            rejectedExecutionHandler
        ) {
            override fun toString(): String {
                return "算法executor:" + super.toString()
            }
        }
    }

    /**
     * Returns once the task is queued; the pipeline and the callback run later on the worker
     * thread.
     */
    fun submit(pointDownloadParam: PointDownloadParam) {
        RsLog.logDefault("算法task submit $pointDownloadParam")
        algorithmExecutor.execute(
            PriorityTask(dependency, pointDownloadParam, scanFinishCallback)
        )
    }

    internal class PriorityTask(
        val dependency: Dependency,
        val pointDownloadParam: PointDownloadParam,
        val scanFinishCallback: (PointDownloadParam, RsException?) -> Unit
    ) : Runnable, Comparable<PriorityTask> {
        /**
         * Each PriorityTask has its own counter, so every task's pool names its threads
         * PriorityTaskPool1 and PriorityTaskPool2 again.
         */
        private val threadCounter = AtomicInteger()


        /**
         * Created on first access inside runPipeline and shut down in run, so every task gets a
         * fresh pool.
         */
        private val executor: ThreadPoolExecutor by lazy {
            val factory = ThreadFactory { r: Runnable ->
                val taskName = "PriorityTaskPool" + threadCounter.incrementAndGet()
                val thread = Thread(r)
                thread.name = taskName
                thread
            }
            val rejectedExecutionHandler =
                RejectedExecutionHandler { r: Runnable, executor: ThreadPoolExecutor ->
                    throw RsException(
                        80000,
                        "$r rejected from $executor"
                    )
                }
            // Two threads let the second and third steps run at the same time; the unbounded queue
            // means submissions are accepted until shutdown.
            object : ThreadPoolExecutor(
                2,
                2,
                0L,
                TimeUnit.MILLISECONDS,
                LinkedBlockingQueue(),
                factory,
                rejectedExecutionHandler
            ) {
                override fun toString(): String {
                    return "PriorityTask:" + super.toString()
                }
            }
        }


        /**
         * Times dependency.downloadPoint and logs the scan id with the elapsed milliseconds; any
         * exception passes straight to the Future.
         */
        private fun runDepthEstimation(
            pointDownloadParam: PointDownloadParam,
            task: PriorityTask
        ) {
            RsLog.logDefault("------算法 深度推测开始 " + pointDownloadParam.scanId)
            val e = measureTimeMillis {
                task.dependency.downloadPoint(pointDownloadParam)
            }
            RsLog.logDefault("------算法 深度推测结束 " + pointDownloadParam.scanId + " " + e)
        }


        private fun runPointCloudGeneration(
            pointDownloadParam: PointDownloadParam,
            task: PriorityTask
        ) {
            RsLog.logDefault("------算法 点云生成开始 " + pointDownloadParam.scanId)
            val e = measureTimeMillis {
                task.dependency.pausePointDownload(pointDownloadParam)
            }
            RsLog.logDefault("------算法 点云生成结束 " + pointDownloadParam.scanId + " " + e)
        }

        private fun runAlgorithmInsertion(
            pointDownloadParam: PointDownloadParam,
            task: PriorityTask
        ) {
            RsLog.logDefault("------算法 算法插入开始 " + pointDownloadParam.scanId)
            val e = measureTimeMillis {
                task.dependency.deletePoint(pointDownloadParam)
            }
            RsLog.logDefault("------算法 算法插入结束 " + pointDownloadParam.scanId + " " + e)
        }

        /**
         * Orders by numeric scan id, so a task with scanId 5 sorts before one with 12 and leaves
         * the priority queue first.
         */
        override fun compareTo(other: PriorityTask): Int {
            val scanId = pointDownloadParam.scanId.toLong()
            val scanId2 = other.pointDownloadParam.scanId.toLong()
            return scanId.compareTo(scanId2)
        }

        // Depth estimation first, then point cloud generation and algorithm insertion in parallel
        private fun runPipeline(pointDownloadParam: PointDownloadParam) {
            val task = this
            val depth = executor.submit { runDepthEstimation(pointDownloadParam, task) }
            // Blocks until the first step finishes; if it threw, get raises ExecutionException and
            // the later steps are never submitted.
            depth.get()
            val ply = executor.submit {
                runPointCloudGeneration(
                    pointDownloadParam,
                    task = task
                )
            }
            val forceAlgorithm = executor.submit {
                runAlgorithmInsertion(pointDownloadParam, task)
            }
            // If this get throws, the deletePoint step is not awaited, but it keeps running
            // because shutdown does not cancel submitted work.
            ply.get()
            RsLog.logDefault("ply 生成成功")
            forceAlgorithm.get()
            RsLog.logDefault("forceAlign 成功")
        }

        override fun run() {
            try {
                runPipeline(pointDownloadParam)
                scanFinishCallback(pointDownloadParam, null)
            } catch (e: RsException) {
                scanFinishCallback(pointDownloadParam, e)
            } catch (e: Throwable) {
                // Future.get wraps step failures in ExecutionException, so the RsException thrown
                // by a step is found in cause.
                val cause = e.cause
                if (cause is RsException) {
                    scanFinishCallback(pointDownloadParam, cause)
                } else scanFinishCallback(
                    pointDownloadParam,
                    RsException(
                        -10000,
                        e.message ?: e.toString(), e
                    )
                )
            } finally {
                // Lets queued steps finish but stops the pool's threads from waiting for more work
                // once they are done.
                executor.shutdown()
            }
        }
    }
}
