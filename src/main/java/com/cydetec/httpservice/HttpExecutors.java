package com.cydetec.httpservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executor behind the shared OkHttp dispatcher of RetrofitClient: threads on demand, idle ones
 * end after 60 s (as OkHttp's own dispatcher executor).
 */
final class HttpExecutors {

    static final ExecutorService sHttpExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpService Dispatcher #" + count.incrementAndGet());
            thread.setDaemon(false);
            return thread;
        }
    });

    private HttpExecutors() {
    }
}
