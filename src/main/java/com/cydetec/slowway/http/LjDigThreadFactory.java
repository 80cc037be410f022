/*
 * Names and configures the threads of the upload pool.
 */
package com.cydetec.slowway.http;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Inherits AtomicInteger as its thread counter, so names run prefix0, prefix1 and so on, unique
 * per factory even when threads are created concurrently.
 */
public class LjDigThreadFactory extends AtomicInteger implements ThreadFactory {

    private String threadPoolName = "Slowway-ThreadPool-";

    public LjDigThreadFactory(String threadPoolName) {
        this.threadPoolName = threadPoolName;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = new Thread(r, threadPoolName + getAndIncrement());
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.setDaemon(true);
        return thread;
    }
}
