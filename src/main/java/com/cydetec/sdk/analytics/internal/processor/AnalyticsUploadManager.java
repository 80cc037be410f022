/*
 * Runs analytics uploads one at a time on a dedicated background thread shared by the whole
 * process. getInstance lazily builds the single instance, whose constructor starts the
 * HandlerThread, binds a Handler to its looper and creates the AnalyticsUploader. Each
 * startUploadAnalyticsData call queues one upload pass on that thread, so passes never overlap and
 * run in call order.
 */
package com.cydetec.sdk.analytics.internal.processor;

import android.os.Handler;
import android.os.HandlerThread;

import com.cydetec.sdk.analytics.internal.upload.AnalyticsUploader;

public class AnalyticsUploadManager {
    private static final String HANDLER_THREAD_NAME = "analytics_upload_events_queue";
    private static final String TAG = "AnalyticsUploadManager";
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed instance
     * under double-checked locking.
     */
    private static volatile AnalyticsUploadManager sInstance;
    private final HandlerThread mHandlerThread=new HandlerThread(HANDLER_THREAD_NAME);
    private final Handler mHandler;
    private AnalyticsUploader mAnalyticsUploader;


    public static AnalyticsUploadManager getInstance() {
        if (sInstance == null) {
            synchronized (AnalyticsUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsUploadManager();
                }
            }
        }
        return sInstance;
    }

    private AnalyticsUploadManager() {
        // The thread must be started before getLooper, which only gives a usable looper once the
        // thread is running.
        mHandlerThread.start();
        mHandler=new Handler(mHandlerThread.getLooper());
        mAnalyticsUploader = new AnalyticsUploader();
    }

    public void startUploadAnalyticsData() {
        // Returns at once; the upload runs later on the handler thread, after any passes already
        // queued.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAnalyticsUploader != null) {
                    mAnalyticsUploader.handleActionUploadAnalyticsData();
                }
            }
        });
    }
}
