/*
 * Runs submitted Runnables one at a time on a single named worker thread, through a
 * ThreadPoolExecutor with core and maximum size 1 and an unbounded LinkedBlockingDeque. Tasks
 * submitted after shutdown, or rejected by the executor, are dropped without error. After shutdown
 * the instance cannot run tasks again, since nothing recreates the executor.
 */
package com.velvilix.camera.basic.helper.tools;

import android.text.TextUtils;

import com.bralelor.camera.library.util.StringBuilderUtil;

import java.util.ArrayList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private final TimeUnit unit = TimeUnit.SECONDS;
    private int corePoolSize = 0;
    private int maxPoolSize = 0;
    private BlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<>();
    private ThreadFactory threadFactory;
    private ThreadPoolExecutor executor;

    private ThreadSafeList<Runnable> pendingTasks = new ThreadSafeList<>();

    public TaskExecutor(String threadName) {

        threadFactory = new NamedThreadFactory(threadName, null);
        this.corePoolSize = 1;
        this.maxPoolSize = 1;

        // executor is still null at this point, so isRunning is false and the executor is always
        // created.
        if (!isRunning())
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, unit, workQueue, threadFactory);

        if (pendingTasks != null && pendingTasks.size() > 0) {
            ArrayList<Runnable> tasks = pendingTasks.copyItems();
            pendingTasks.clear();

            for (Runnable task : tasks) {
                execute(task);
            }

            tasks.clear();
        }
    }

    public void execute(Runnable task) {
        if (!isRunning())
            return;

        try {
            // Extra tasks wait in the unbounded queue, so rejection comes only from a shutdown in
            // progress.
            executor.execute(task);
        } catch (RejectedExecutionException ree) {
        }
    }

    public long getQueueSize() {
        return executor != null ? executor.getQueue().size() : 0;
    }

    public boolean isRunning() {
        return executor != null && !executor.isShutdown() && !executor.isTerminating() && !executor.isTerminated();
    }

    /**
     * purge drops cancelled Future tasks, and shutdownNow interrupts the worker and discards
     * queued tasks. Setting executor to null makes later execute calls no-ops and getQueueSize
     * return 0.
     */
    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.purge();
            pendingTasks.clear();
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Drops queued tasks that have not started; a running task is unaffected.
     */
    public void clearQueue() {
        workQueue.clear();
    }

    public class NamedThreadFactory implements ThreadFactory {

        private int threadCount = 0;
        private String threadName;

        public NamedThreadFactory(String threadName, EmptyMarkerA ex) {
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(Runnable r) {
            // With a blank name, the first call stores HZThread_0 in threadName, so later threads
            // reuse that name and the counter rises only once.
            if (TextUtils.isEmpty(threadName) || TextUtils.isEmpty(threadName.trim())) {
                threadName = StringBuilderUtil.create("HZThread_").append(threadCount).toString();
                threadCount++;
            }
            StringBuilderUtil.create("Create thread: ").append(threadName).toString();
            return new Thread(r, threadName);
        }
    }
}
