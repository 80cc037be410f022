/*
 * Lazily creates one process-wide pool of four threads, a scheduled pool used here only through
 * submit. It runs Runnables on that pool either fire-and-forget or while waiting for completion.
 * Errors from submitting, and in the sync path from the task or the wait, are logged rather than
 * thrown.
 */
package com.cydetec.pagetracks.operator;

import com.cydetec.pagetracks.utils.TracksLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * theme：页面追踪线程池执行者
 */
public class TracksExecutorManager {
    private static final String TAG = "TracksExecutorManager";
    //corePoolSize
    private static int CORE_POOL_SIZE = 4;

    private ExecutorService mExecutor;

    private static volatile TracksExecutorManager mSelf;

    private TracksExecutorManager(ExecutorService executor) {
        mExecutor = executor;
    }

    /**
     * 异步请求任务
     */
    private void executeAsync(Runnable run) {
        try {
            // Only rejection is logged here; an exception inside the task is captured in the
            // discarded Future and not reported.
            mExecutor.submit(run);
        } catch (Throwable e) {
            TracksLog.release_w(TAG, "executeAsync exception:" + e.toString());
        }
    }

    /**
     * 同步请求任务
     */
    private void executeSync(Runnable run) {
        try {
            Future<?> future = mExecutor.submit(run);
            // Blocks the caller until the task ends. A task exception arrives as
            // ExecutionException and is logged here. A sync call made from a pool thread keeps
            // that thread busy while it waits.
            future.get();
        } catch (Throwable e) {
            TracksLog.release_w(TAG, "executeSync exception:" + e.toString());
        }
    }

    /**
     * 获取单例
     */
    public static TracksExecutorManager getInstance() {
        // Double-checked locking on the volatile mSelf builds the pool once even under concurrent
        // first calls.
        if (mSelf == null) {
            synchronized (TracksExecutorManager.class) {
                if (mSelf == null) {
                    ExecutorService executor = Executors.newScheduledThreadPool(
                            CORE_POOL_SIZE,
                            new TracksThreadFactory("Tracks-Trace-ThreadPool-"));
                    mSelf = new TracksExecutorManager(executor);
                }
            }
        }
        return mSelf;
    }

    /**
     * 处理某事件
     *
     * @param sync 是否是同步
     */
    public void processEvent(Runnable r, boolean sync) {
        // A null task is ignored without logging.
        if (r == null) {
            return;
        }
        if (sync) {
            executeSync(r);
        } else {
            executeAsync(r);
        }
    }
}
