/*
 * Runs blocks on a second, separately sized thread pool and posts blocks to the main thread. The
 * pool and its queue, factory and reject handler are built lazily when execute is first called.
 * Core threads take tasks first, then up to 1000 tasks wait in the queue, then extra threads start
 * up to the maximum. Anything beyond that is dropped with a log line.
 */
package com.lansaren.android.execute

import com.lansaren.android.log.RsLog
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/**
 * @ClassName      Executor2
 * @JavaClassName  Executor2
 * @PackageName    com.lansaren.android.execute
 * @Description    第二个线程池
 */
object Executor2 {

    private val processorCount = Runtime.getRuntime().availableProcessors()
    private val corePoolSize = max(4, processorCount * 2)
    /**
     * For 2 processors the core size is max(4, 4) = 4 and the maximum is max(4, 5) = 5, so the
     * fifth thread starts only once 1000 tasks are waiting.
     */
    private val maximumPoolSize = max(corePoolSize, processorCount * 2 + 1)

    private val workQueue: BlockingQueue<Runnable> by lazy { ArrayBlockingQueue<Runnable>(1000) }
    private val threadFactory: ThreadFactory by lazy {
        object : ThreadFactory {
            private val count = AtomicInteger(1)

            override fun newThread(r: Runnable): Thread {
                RsLog.logDefault("RsExecutor2-----:newThread mCount = $count r = $r")
                return Thread(r, "RsExecutor2 #" + count.andIncrement)
            }
        }
    }

    private val rejectHandler: RejectedExecutionHandler by lazy {
        object : ThreadPoolExecutor.DiscardPolicy() {
            override fun rejectedExecution(r: Runnable, e: ThreadPoolExecutor) {
                super.rejectedExecution(r, e)
                RsLog.logDefault("RsExecutor2-----:rejectedExecution r = $r")
            }
        }
    }

    private val executorService: ExecutorService by lazy {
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

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun execute(block: () -> Unit){
        // submit stores any exception thrown by block inside the Future it returns, and that
        // Future is not kept, so failures here are neither logged nor rethrown.
        executorService.submit {
            block()
        }
    }

    fun postToMain(block: () -> Unit) {
        mainHandler.post {
            block()
        }
    }


}
