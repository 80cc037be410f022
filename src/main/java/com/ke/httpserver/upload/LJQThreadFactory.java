/*
 * Creates daemon threads at normal priority, named with the given prefix plus a running count
 * taken from the class's own AtomicInteger value, so names run prefix0, prefix1 and so on.
 */
package com.ke.httpserver.upload;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class LJQThreadFactory extends AtomicInteger implements ThreadFactory {

    private String threadPoolName = "HaiShen-ThreadPool-";

    public LJQThreadFactory(String threadPoolName) {
        this.threadPoolName = threadPoolName;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = new Thread(r, threadPoolName + getAndIncrement());
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.setDaemon(true);// 设置为守护线程，后台线程

        return thread;
    }
}
