/*
 * Runs event uploads on a pool of four daemon threads, either waiting for each upload to finish or
 * just queuing it. processEvent picks the mode from isLoadEvent, while postData sends on the
 * caller's own thread through LjDigSyncApiClient. Upload results are only logged and are not
 * returned to callers.
 */
package com.cydetec.slowway.http;

import com.cydetec.slowway.LjDigLog;
import com.cydetec.slowway.data.LjDigRequestBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class LjDigUploadManager {

    private static final String TAG = "LjDigUploadManager";
    private static int CORE_POOL_SIZE = 4;

    private ExecutorService mExecutor;
    private LjDigSyncApiClient mApiService;

    private LjDigUploadManager(ExecutorService executor) {
        mExecutor = executor;
        mApiService = new LjDigSyncApiClient();
    }

    public static LjDigUploadManager build() {
        // The scheduled pool is used only through its ExecutorService methods; its threads are
        // daemons, so queued uploads do not hold up JVM exit.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(CORE_POOL_SIZE, new LjDigThreadFactory("Slowway-ThreadPool-"));
        return new LjDigUploadManager(executorService);
    }

    private void executeAsync(final Runnable command) {
        try {
            // The returned Future is dropped, so a failure inside the task stays in it and is not
            // logged; only a rejected submit reaches this catch.
            mExecutor.submit(command);
        } catch (Throwable e) {
            LjDigLog.w(TAG, "executeAsync exception:" + e);
        }
    }

    private void executeSync(final Runnable command) {
        try {
            // get() blocks the caller until the task ends; task failures, interruption and
            // rejection all end up logged here.
            mExecutor.submit(command).get();
        } catch (Throwable e) {
            LjDigLog.w(TAG, "executeSync exception:" + e);
        }
    }

    public void postData(String requestPathUrl, LjDigRequestBean infoBean) {
        if (mApiService != null) {
            mApiService.syncPostUpload(requestPathUrl, infoBean);
        }
    }

    public void processEvent(final String requestPathUrl, final LjDigRequestBean infoBean, boolean isLoadEvent) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mApiService.syncPostUpload(requestPathUrl, infoBean);
            }
        };
        if (isLoadEvent) {
            executeSync(task);
        } else {
            executeAsync(task);
        }
    }

    public void postData(String requestPathUrl, String jsonData) {
        if (mApiService != null) {
            mApiService.syncPostUpload(requestPathUrl, jsonData);
        }
    }

    public void processEvent(Runnable task, boolean isLoadEvent) {
        if (task == null) {
            return;
        }
        if (isLoadEvent) {
            executeSync(task);
        } else {
            executeAsync(task);
        }
    }
}
