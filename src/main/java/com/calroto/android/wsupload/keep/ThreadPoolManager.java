/*
 * Runs background tasks process-wide on a lazily created cached thread pool. execute() first
 * ensures a pool exists, then submits; shutdown() stops the pool and clears the field, so the next
 * execute() builds a fresh pool.
 */
package com.calroto.android.wsupload.keep;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolManager {
    public static class ThreadPoolManagerHolder {
        /**
         * Created when the holder class is first initialized, which the JVM does once and
         * thread-safely.
         */
        public static ThreadPoolManager INSTANCE = new ThreadPoolManager();

        public static ThreadPoolManager getInstance() {
            return INSTANCE;
        }
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.getInstance();
    }

    private ThreadPoolManager(){

    }

    public ExecutorService executor;

    public void execute(Runnable runnable) {
        ensureExecutor();
        try {
            if (executor != null && !executor.isShutdown()) {
                executor.execute(runnable);
            }
        } catch (RejectedExecutionException e) {
            String logMessage = "[executeRunable]: current alive thread count = " + ((ThreadPoolExecutor)this.executor).getActiveCount();
            e.printStackTrace();
        }
    }

    public final synchronized void ensureExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newCachedThreadPool();
        }
    }

    public void shutdown() {
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdown();
            this.executor = null;
        }
    }

}
