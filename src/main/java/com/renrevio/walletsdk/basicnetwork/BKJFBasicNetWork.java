/*
 * A lazily created single instance holding the wallet's OkHttpClient, built with 15-second
 * connect, read and write timeouts and a logging interceptor. It also holds common headers, common
 * parameters and a retry count. get and post just wrap a URL in a new request object.
 */
package com.renrevio.walletsdk.basicnetwork;

import com.renrevio.walletsdk.basicnetwork.header.HttpHeaders;
import com.renrevio.walletsdk.basicnetwork.interceptor.LogInterceptor;
import com.renrevio.walletsdk.basicnetwork.request.BasicBodyRequest;
import com.renrevio.walletsdk.basicnetwork.request.GetRequest;
import com.renrevio.walletsdk.basicnetwork.request.HttpParams;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry of the wallet's network layer: builds GET/POST requests on one shared OkHttpClient,
 * with optional common headers and parameters and a timeout retry count.
 */
public class BKJFBasicNetWork {

    public static final long DEFAULT_MILLISECONDS = 15000;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile BKJFBasicNetWork sInstance;

    private OkHttpClient okHttpClient;
    private HttpHeaders mCommonHeaders;
    private HttpParams mCommonParams;
    private int mRetryCount = 0;

    private BKJFBasicNetWork() {
        LogInterceptor logInterceptor = new LogInterceptor();
        logInterceptor.setLogTag("BKJFNetWork");
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .addInterceptor(logInterceptor)
                .build();
    }

    public static BKJFBasicNetWork getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (BKJFBasicNetWork.class) {
                if (sInstance == null) {
                    sInstance = new BKJFBasicNetWork();
                }
            }
        }
        return sInstance;
    }

    public GetRequest get(String url) {
        return new GetRequest(url);
    }

    public BasicBodyRequest post(String url) {
        return new BasicBodyRequest(url, "POST");
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Replaces the shared client entirely, so the default timeouts and logging interceptor are
     * gone unless the new client sets its own.
     */
    public BKJFBasicNetWork setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return mCommonHeaders;
    }

    public BKJFBasicNetWork addCommonHeaders(HttpHeaders headers) {
        // Created on the first add and reused afterwards, so getCommonHeaders and getCommonParams
        // return null until something is added.
        if (mCommonHeaders == null) mCommonHeaders = new HttpHeaders();
        mCommonHeaders.put(headers);
        return this;
    }

    public HttpParams getCommonParams() {
        return mCommonParams;
    }

    public BKJFBasicNetWork addCommonParams(HttpParams params) {
        if (mCommonParams == null) mCommonParams = new HttpParams();
        mCommonParams.put(params);
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public BKJFBasicNetWork setRetryCount(int retryCount) {
        // Negative counts clamp to 0, e.g. -3 stores 0.
        this.mRetryCount = Math.max(retryCount, 0);
        return this;
    }
}
