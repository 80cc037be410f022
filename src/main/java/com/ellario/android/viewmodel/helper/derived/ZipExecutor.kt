/*
 * Runs compression work on a pool fixed at one core and one maximum thread, so queued tasks run
 * one at a time in submission order; the caller supplies the queue, thread factory and rejection
 * handler.
 */
package com.ellario.android.viewmodel.helper.derived

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 执行文件压缩的地方。
 * 没有暂停和恢复的概念，任务将按照顺序执行，在同一个工程下只有一个工作线程，不为失败重试。
 */
internal class ZipExecutor(
    unit: TimeUnit,
    queue: LinkedBlockingQueue<Runnable>,
    threadFactory: ThreadFactory,
    handler: RejectedExecutionHandler,
) : ThreadPoolExecutor(1, 1, 0, unit, queue, threadFactory, handler) {
    /**
     * Prefixes the pool's own description so logs show which executor this is.
     */
    override fun toString(): String {
        return "压缩文件executor:" + super.toString()
    }
}
