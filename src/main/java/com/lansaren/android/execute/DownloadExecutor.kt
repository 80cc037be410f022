/*
 * Sets up a private thread pool whose queue, thread factory and reject handler are each built
 * lazily, so all of them come into being together when executorService is first read. Tasks go to
 * core threads first, then wait in a queue of up to 1000, and only after that start extra threads
 * up to the maximum. A task arriving when every thread is busy and the queue is full is dropped
 * and logged. A Handler bound to the main looper is also kept.
 */
package com.lansaren.android.execute

import com.lansaren.android.log.RsLog
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/**
 *
 * 下载使用的线程池
 * */
object DownloadExecutor {
    private val processorCount = Runtime.getRuntime().availableProcessors()
    private val corePoolSize = max(4, processorCount * 2)
    /**
     * With 8 processors the core size is 16 and the maximum is 17; with 1 processor both are 4.
     */
    private val maximumPoolSize = max(corePoolSize, processorCount * 2 + 1)

    private val workQueue: BlockingQueue<Runnable> by lazy { ArrayBlockingQueue<Runnable>(1000) }
    private val threadFactory: ThreadFactory by lazy {
        object : ThreadFactory {
            private val count = AtomicInteger(1)

            override fun newThread(r: Runnable): Thread {
                RsLog.logDefault("RsDownloadExecutor-----:newThread mCount = $count r = $r")
                return Thread(r, "RsExecutor #" + count.andIncrement)
            }
        }
    }

    private val rejectHandler: RejectedExecutionHandler by lazy {
        object : ThreadPoolExecutor.DiscardPolicy() {
            override fun rejectedExecution(r: Runnable, e: ThreadPoolExecutor) {
                super.rejectedExecution(r, e)
                RsLog.logDefault("RsDownloadExecutor-----:rejectedExecution r = $r")
            }
        }
    }

    private val executorService by lazy {
        ThreadPoolExecutor(
            corePoolSize,
            maximumPoolSize,
            30L,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory,
            rejectHandler
        )
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

}
