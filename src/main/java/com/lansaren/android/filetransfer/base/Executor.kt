/*
 * Runs transfer work on a shared bounded thread pool and posts results back to the Android main
 * thread. The pool, queue, thread factory and rejection handler are created lazily on the first
 * execute call. Callers hand in lambdas that are wrapped in Runnables.
 */
package com.lansaren.android.filetransfer.base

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

object Executor {

    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

    /**
     * Example: 2 CPUs give a core size of 4 and a max of 5, while 8 CPUs give 16 and 17.
     */
    private val CORE_POOL_SIZE: Int = Math.max(4, CPU_COUNT * 2)

    private val MAX_POOL_SIZE: Int = Math.max(CORE_POOL_SIZE, CPU_COUNT * 2 + 1)

    /**
     * ThreadPoolExecutor adds threads beyond the core size only once this 1000-slot queue is full.
     */
    private val workQueue: BlockingQueue<Runnable> by lazy { ArrayBlockingQueue(1000) }

    private val threadFactory: ThreadFactory by lazy {
        object : ThreadFactory {
            private val threadCounter = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(
                    r,
                    "TransferExecutor #" + threadCounter.getAndIncrement()
                )
            }
        }
    }

    /**
     * Silently drops a task when the queue is full and all max threads are busy, and the caller
     * gets no error.
     */
    private val rejectHandler: RejectedExecutionHandler by lazy {
        object : ThreadPoolExecutor.DiscardPolicy() {
            override fun rejectedExecution(r: Runnable, e: ThreadPoolExecutor) {
                // 可以在这里增加log
                super.rejectedExecution(r, e)
            }
        }
    }

    /**
     * Threads above the core count stop after 30 seconds idle.
     */
    private val executorService: ExecutorService by lazy {
        ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            30L,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory,
            rejectHandler
        )
    }

    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * The Future returned by submit is not kept, so an exception from block is held there and does
     * not reach the thread's handler.
     */
    fun execute(block: () -> Unit) {
        executorService.submit(Runnable {
            block()
        })
    }

    /**
     * Enqueues block on the main looper, so it runs later even when called from the main thread.
     */
    fun postToMainThread(block: () -> Unit) {
        mainHandler.post {
            block()
        }
    }
}
