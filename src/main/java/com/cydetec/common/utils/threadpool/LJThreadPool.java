/*
 * Runs posted Runnables on one static, non-instantiable pool of up to six daemon threads. Work
 * beyond the running threads waits in a queue of 128. When that queue is full, the oldest waiting
 * task is dropped to admit the new one. Idle threads, core ones included, end after one
 * millisecond, so the pool holds no threads between bursts.
 */
package com.cydetec.common.utils.threadpool;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LJThreadPool {
    private static final int DEFAULT_THREAD_COUNT = 6;

    private static final ThreadPoolExecutor SERVICE = new ThreadPoolExecutor(
            DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT,
            1, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(128),
            new LJThreadPool.LJThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        // Lets the 1 ms keep-alive apply to core threads too; without it the six core threads
        // would stay alive forever once started.
        SERVICE.allowCoreThreadTimeOut(true);
    }

    public LJThreadPool() {
        // Throwing here keeps the class usable only through its static methods.
        throw new AssertionError("No instance");
    }

    /**
     * 调整核心线程数，和最大线程数
     *
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     */
    public static void adjustThreadCount(int corePoolSize, int maximumPoolSize) {
        // setMaximumPoolSize throws IllegalArgumentException when maximumPoolSize is below the
        // core size, so callers must pass maximumPoolSize >= corePoolSize.
        SERVICE.setCorePoolSize(corePoolSize);
        SERVICE.setMaximumPoolSize(maximumPoolSize);
    }

    public static void post(@NonNull Runnable runnable) {
        Objects.requireNonNull(runnable);

        // When six threads are busy and 128 tasks wait, DiscardOldestPolicy silently drops the
        // oldest queued task, so a posted runnable is not guaranteed to run.
        SERVICE.execute(runnable);
    }

    public static void remove(@NonNull Runnable runnable) {
        Objects.requireNonNull(runnable);

        // Only removes a task still waiting in the queue; one that is already running is not
        // stopped.
        SERVICE.remove(runnable);
    }

    /**
     * Ignores both arguments; pool sizes change only through adjustThreadCount.
     */
    @Deprecated
    public static void init(int coreSize, int maxSize) {
    }

    /**
     * Returns the shared executor itself, so work submitted through it shares the same queue,
     * threads and drop policy.
     */
    public static Executor getThreadPool() {
        return SERVICE;
    }

    /**
     * 定义线程池内部的ThreadFactory类,用来设置创建Thread时的名字、优先级，并设为守护线程
     */
    public static class LJThreadFactory extends AtomicInteger implements ThreadFactory {
        /**
         * The factory is its own AtomicInteger counter, naming threads LJThreadPool-0,
         * LJThreadPool-1 and so on; daemon threads do not keep the process from exiting.
         */
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "LJThreadPool-" + this.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    }
}
