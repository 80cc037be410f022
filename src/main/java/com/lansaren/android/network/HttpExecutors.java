package com.lansaren.android.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared threads for HTTP work: OkHttp dispatchers run their calls here, and blocking requests
 * handed off by the app run here too. The pool grows on demand and idle threads end after 60 s,
 * like OkHttp's own dispatcher pool.
 */
public final class HttpExecutors {

    public static final ExecutorService executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rs-http-" + count.incrementAndGet());
            thread.setDaemon(false);
            return thread;
        }
    });

    private HttpExecutors() {
    }
}
