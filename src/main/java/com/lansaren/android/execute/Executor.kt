/*
 * Offers one shared pool for background work and helpers that run code on the Android main thread.
 * execute hands a block to the lazily built pool and logs whatever it throws. executeDelayed,
 * postToMain and postToMainThread post to one lazily built main-looper Handler, so their blocks
 * run on the main thread one at a time, in posting order.
 */
package com.lansaren.android.execute

import com.lansaren.android.log.RsLog
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/**
 * @ClassName   Executor
 * @Description 普通任务的线程池
 */
object Executor {

    private val processorCount = Runtime.getRuntime().availableProcessors()
    private val corePoolSize = max(4, processorCount + processorCount)
    private val maximumPoolSize = processorCount * 2 + 1

    private val workQueue by lazy { ArrayBlockingQueue<Runnable>(1000) }
    private val threadFactory: ThreadFactory by lazy {
        object : ThreadFactory {
            private val count = AtomicInteger(1)

            override fun newThread(r: Runnable): Thread {
                RsLog.logDefault("RsExecutor-----:newThread mCount = $count r = $r")
                return Thread(r, "RsExecutor #" + count.andIncrement)
            }
        }
    }

    private val rejectHandler: RejectedExecutionHandler by lazy {
        object : ThreadPoolExecutor.DiscardPolicy() {
            override fun rejectedExecution(r: Runnable, e: ThreadPoolExecutor) {
                super.rejectedExecution(r, e)
                RsLog.logDefault("RsExecutor-----:rejectedExecution r = $r")
            }
        }
    }

    val executorService: ExecutorService by lazy {
        // With no core threads, no thread limit and a SynchronousQueue that holds nothing, each
        // task goes to an idle thread or starts a new one, and a thread left idle for 60 seconds
        // ends.
        ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue<Runnable>(),
            threadFactory,
            rejectHandler
        )
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun execute(block: () -> Unit) {
        // Any exception from block is caught and logged here, as the returned Future is not kept.
        executorService.submit {
            try {
                block()
            } catch (t: Throwable) {
                RsLog.logDefault("RsExecutor-----:execute failed t = $t\n${t.stackTraceToString()}")
            }
        }
    }

    /**
     * delayedTime is in milliseconds, and the block runs on the main thread, not in the pool.
     */
    fun executeDelayed(delayedTime: Long, block: () -> Unit) {
        mainHandler.postDelayed({ block() }, delayedTime)
    }

    /**
     * Returns the Handler's result, which is false when the message could not be queued, for
     * example while the main looper is exiting.
     */
    fun postToMain(r: Runnable) = mainHandler.post(r)

    fun postToMainThread(block: () -> Unit) {
        mainHandler.post { block() }
    }

    /**
     * Because it is a JvmField inside an object, Java code can read this as a static field; it and
     * getInstance both give this same object.
     */
    @JvmField
    val instance: Executor = this

    fun getInstance(): Executor = this
}
