/*
 * Runs uploads by type on the four-thread pool built in build(), either fire-and-forget or by
 * blocking the caller until the upload ends. It also exposes direct calls that run on the caller's
 * own thread. All work goes through one LJQSyncApiClient created with no interceptors.
 */
package com.ke.httpserver.upload;

import android.content.Context;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQDigNetBean;
import com.ke.httpserver.database.LJQInfoType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 功能：[文件上传管理类],对上传任务进行管理<br>
 */
public class LJQUploadManager {

    private LJQSyncApiClient mApiService;
    private Context mContext;
    private ExecutorService mExecutor;

    private static int CORE_POOL_SIZE = 4;

    private LJQUploadManager(Context context, ExecutorService executorService) {
        mContext = context;
        mExecutor = executorService;
        mApiService = new LJQSyncApiClient(null);
    }

    public static LJQUploadManager build(Context context) {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(
                CORE_POOL_SIZE, // 核心线程数
                new LJQThreadFactory("HaiShen-Upload-ThreadPool-"));
        return new LJQUploadManager(context, executor);
    }

    /**
     * An exception thrown inside the task stays in the discarded Future and is never logged; only
     * a failed submission reaches this catch.
     */
    private void executeAsync(Runnable task) {
        try {
            mExecutor.submit(task);
        } catch (Throwable e) {
            LJQTools.w("executeAsync exception:" + e.toString());
        }
    }

    /**
     * Blocks on Future.get until the task ends. An exception from the task, or an interruption, is
     * only logged, so the caller cannot tell success from failure.
     */
    private void executeSync(Runnable task) {
        try {
            mExecutor.submit(task).get();
        } catch (Throwable e) {
            LJQTools.w("executeSync exception:" + e.toString());
        }
    }

    /**
     * Runs on the calling thread, not on the pool.
     */
    public void apiSyncUploadByType(@LJQInfoType String type) {
        mApiService.syncUploadByType(type);
    }

    public void apiSyncUploadData(String url, LJQDigNetBean infoBean) {
        mApiService.syncPostUpload(url, infoBean);
    }

    /**
     * 只有子线程才可以使用同步对象,!!!禁止用 await*等待
     */
    public void processEvent(@LJQInfoType String type, boolean sync) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mApiService.syncUploadByType(type);

            }
        };
        if (sync) {
            executeSync(task);
        } else {
            executeAsync(task);
        }
    }

    public void processEvent(Runnable task, boolean sync) {
        if (task == null) {
            return;
        }

        if (sync) {
            executeSync(task);
        } else {
            executeAsync(task);
        }
    }
}
