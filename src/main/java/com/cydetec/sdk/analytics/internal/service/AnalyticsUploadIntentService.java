/*
 * Starts an IntentService that runs an analytics upload pass for one specific action.
 * startActionUploadAnalyticsData builds the intent and starts the service, and reports a start
 * failure as a non-fatal error instead of throwing. onHandleIntent runs on the service's worker
 * thread and ignores other actions. It creates a fresh AnalyticsUploader only when none exists or
 * the previous one reports that it is no longer uploading.
 */
package com.cydetec.sdk.analytics.internal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ke.non_fatal_error.NonFatalErrorClient;
import com.cydetec.sdk.analytics.internal.upload.AnalyticsUploader;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

public class AnalyticsUploadIntentService extends IntentService {
    private static final String SERVICE_NAME = "AnalyticsUploadIntentService";
    private static final String TAG = "AnalyticsUploadIntentService";
    private static final String ACTION_UPLOAD_ANALYTICS_DATA = "com.cydetec.sdk.analytics.internal.service.action.upload_analytics_data";
    /**
     * Holds the uploader from the most recent pass, so that a later intent can check whether it is
     * still busy.
     */
    private AnalyticsUploader analyticsUploader;

    public AnalyticsUploadIntentService() {
        super(SERVICE_NAME);
    }

    /**
     * False when no uploader has been created yet, which lets the first intent always start a
     * pass.
     */
    private boolean isUploading() {
        if (analyticsUploader == null) {
            return false;
        }
        return analyticsUploader.isUploading();
    }

    public static void startActionUploadAnalyticsData(Context context) {
        Intent intent = new Intent(context, AnalyticsUploadIntentService.class);
        intent.setAction(ACTION_UPLOAD_ANALYTICS_DATA);
        try {
            // startService can throw, for example when background starts are not allowed, so the
            // exception is caught here and never reaches the caller.
            context.startService(intent);
        } catch (Exception e) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "start AnalyticsUploadIntentService failed", e);
            }
            // Reports the failure with code 1, a component path and an error tag, attaching the
            // caught exception as its stack trace.
            new NonFatalErrorClient.ErrorBuilder(
                    1,
                    "AnalyticSDK/AnalyticsUploadIntentService",
                    "StartAnalyticsUploadIntentServiceFailed")
                    .errorDescription("无埋点IntentService启动失败")
                    .withCustomStackTrace(e)
                    .build()
                    .upload();
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.d(TAG, "handle intent: action=" + action);
            }
            if (ACTION_UPLOAD_ANALYTICS_DATA.equals(action)) {//动作： 上传埋点数据
                // While the previous uploader is still busy, this intent is dropped rather than
                // queued; the field is replaced only once that uploader has finished.
                if (!isUploading()) {
                    analyticsUploader = new AnalyticsUploader();
                    analyticsUploader.handleActionUploadAnalyticsData();
                }
            }
        }
    }
}
