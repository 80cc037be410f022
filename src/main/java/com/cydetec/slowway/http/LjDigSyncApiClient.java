/*
 * Wraps LjDigApiService's blocking uploads and turns each result into a boolean, logging the
 * outcome.
 */
package com.cydetec.slowway.http;

import com.cydetec.slowway.LjDigLog;
import com.cydetec.slowway.data.LjDigRequestBean;

import java.util.List;

import okhttp3.Interceptor;

import retrofit2.Response;

public class LjDigSyncApiClient {

    private static final String TAG = "LjDigSyncApiClient";

    public LjDigApiService mApiService;

    public LjDigSyncApiClient(List<Interceptor> interceptors) {
        mApiService = new LjDigApiService(interceptors);
    }

    public boolean syncPostUpload(final String requestPathUrl, final LjDigRequestBean infoBean) {
        if (mApiService != null && infoBean != null) {
            Response<String> result = mApiService.syncPostUploadEvent(requestPathUrl, infoBean);
            // True means some HTTP response came back, even one with an error status; null covers
            // empty input, serialisation failure and I/O errors.
            boolean isSent = result != null;
            LjDigLog.i(TAG, "syncPostUpload>>isSent:" + isSent + ";infoBean:" + infoBean.cydetec_base_framework);
            return isSent;
        } else {
            return false;
        }
    }

    public boolean syncPostUpload(final String requestPathUrl, final String jsonData) {
        // Unlike the bean overload, jsonData is not checked here; the service returns null for an
        // empty string, so this yields false.
        if (mApiService != null) {
            Response<String> result = mApiService.syncPostUploadEvent(requestPathUrl, jsonData);
            boolean isSent = result != null;
            LjDigLog.i(TAG, "syncPostUpload>>url:" + requestPathUrl + ";isSent:" + isSent);
            return isSent;
        } else {
            return false;
        }
    }

    /**
     * Builds the service with no extra interceptors, so only the Gzip interceptor is on the
     * client.
     */
    public LjDigSyncApiClient() {
        mApiService = new LjDigApiService(null);
    }
}
