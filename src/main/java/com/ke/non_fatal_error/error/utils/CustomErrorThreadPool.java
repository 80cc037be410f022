/*
 * Lazily creates one shared instance by double-checked locking and hands out an RxJava Scheduler
 * backed by a single-thread executor, so work scheduled on it runs one task at a time in
 * submission order.
 */
package com.ke.non_fatal_error.error.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * One background thread for the non-fatal error requests.
 */
public final class CustomErrorThreadPool {

    /**
     * Volatile, so a thread that sees it non-null also sees the fully built executor and
     * scheduler.
     */
    private static volatile CustomErrorThreadPool sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Field initialisers run in textual order, so mExecutor is already set when this line builds
     * the scheduler from it.
     */
    private final Scheduler mScheduler = Schedulers.from(mExecutor);

    private CustomErrorThreadPool() {
    }

    public static CustomErrorThreadPool INT() {
        if (sInstance == null) {
            synchronized (CustomErrorThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new CustomErrorThreadPool();
                }
            }
        }
        return sInstance;
    }

    public Scheduler getScheduler() {
        return mScheduler;
    }
}
