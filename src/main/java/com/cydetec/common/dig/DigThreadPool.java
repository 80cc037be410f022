/*
 * Lazy singleton that hands out one RxJava scheduler backed by a fixed pool of 32 threads for
 * upload work.
 */
package com.cydetec.common.dig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class DigThreadPool {
    /**
     * 上传数据池规模
     */
    private static final int UPLOAD_DATA_THREAD_POOL_SIZE = 32;

    private Scheduler mFixedThreadScheduler;

    private DigThreadPool() {
        // The fixed pool creates threads as tasks arrive, up to 32. Further tasks wait in the
        // pool's unbounded queue.
        ExecutorService uploadDataService = Executors.newFixedThreadPool(UPLOAD_DATA_THREAD_POOL_SIZE);
        mFixedThreadScheduler = Schedulers.from(uploadDataService);
    }

    /**
     * The nested holder class is initialized on the first call, so the pool is built then, once,
     * under the JVM's class-init locking.
     */
    public static DigThreadPool INT() {
        return SingletonClassInstance.instance;
    }

    public Scheduler getScheduler() {
        return mFixedThreadScheduler;
    }

    public static class SingletonClassInstance {
        private static final DigThreadPool instance = new DigThreadPool();

        private SingletonClassInstance() {}
    }
}
