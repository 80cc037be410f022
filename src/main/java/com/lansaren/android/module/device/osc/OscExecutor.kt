/*
 * Runs submitted blocks on a lazily built pool with no core threads, no practical thread cap and a
 * SynchronousQueue. Each submission is handed to an idle thread or starts a new one, and idle
 * threads exit after 60 seconds. Every thread is named oscThread.
 */
package com.lansaren.android.module.device.osc

import com.lansaren.android.model.RsException
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object OscExecutor {
    private val downloadFilesExecutor: ThreadPoolExecutor by lazy {
        object : ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            SynchronousQueue<Runnable>(),
            ThreadFactory { r ->
                val thread = Thread(r)
                // set thread name
                thread.name = "oscThread"
                thread
            },
            RejectedExecutionHandler { r, executor ->
                throw RsException(80000, "$r rejected from $executor")
            }) {
            override fun toString(): String {
                return "OscExecutor:${super.toString()}"
            }
        }
    }

    /**
     * Exceptions thrown by block are captured in the returned Future and only surface through its
     * get().
     */
    fun submit2(block: () -> Unit): Future<*> {
        return downloadFilesExecutor.submit(block)
    }
}
