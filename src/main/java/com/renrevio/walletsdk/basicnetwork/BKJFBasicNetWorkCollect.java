/*
 * Process-wide holder of the HTTP client and defaults that log-collect requests read when they are
 * built. getInstance creates the single instance lazily, and its constructor builds an OkHttp
 * client with 15-second connect, read and write timeouts plus a LogInterceptor. get and post
 * return a fresh request builder on each call. The BasicRequestCollect constructor copies the
 * common headers, common parameters, client and retry count from here at that moment, so defaults
 * must be set before a request is created to affect it.
 */
package com.renrevio.walletsdk.basicnetwork;

import com.renrevio.walletsdk.basicnetwork.header.HttpHeaders;
import com.renrevio.walletsdk.basicnetwork.interceptor.LogInterceptor;
import com.renrevio.walletsdk.basicnetwork.request.BasicBodyRequestCollect;
import com.renrevio.walletsdk.basicnetwork.request.GetRequestCollect;
import com.renrevio.walletsdk.basicnetwork.request.HttpParams;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Twin of BKJFBasicNetWork for log collection (postForLog): its own client, common headers and
 * parameters, building the *Collect requests.
 */
public class BKJFBasicNetWorkCollect {

    public static final long DEFAULT_MILLISECONDS = 15000;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile BKJFBasicNetWorkCollect sInstance;

    private OkHttpClient okHttpClient;
    private HttpHeaders mCommonHeaders;
    private HttpParams mCommonParams;
    /**
     * Kept non-negative by setRetryCount and 0 by default.
     */
    private int mRetryCount = 0;

    private BKJFBasicNetWorkCollect() {
        LogInterceptor logInterceptor = new LogInterceptor();
        logInterceptor.setLogTag("BKJFNetWork");
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .addInterceptor(logInterceptor)
                .build();
    }

    public static BKJFBasicNetWorkCollect getInstance() {
        if (sInstance == null) {
            synchronized (BKJFBasicNetWorkCollect.class) {
                if (sInstance == null) {
                    sInstance = new BKJFBasicNetWorkCollect();
                }
            }
        }
        return sInstance;
    }

    public GetRequestCollect get(String url) {
        return new GetRequestCollect(url);
    }

    public BasicBodyRequestCollect post(String url) {
        return new BasicBodyRequestCollect(url, "POST");
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Only requests created after this call pick up the new client; earlier ones keep the client
     * they read at construction.
     */
    public BKJFBasicNetWorkCollect setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return mCommonHeaders;
    }

    /**
     * Merges into one lazily created set, so a later header with the same name replaces the
     * earlier value.
     */
    public BKJFBasicNetWorkCollect addCommonHeaders(HttpHeaders headers) {
        if (mCommonHeaders == null) mCommonHeaders = new HttpHeaders();
        mCommonHeaders.put(headers);
        return this;
    }

    public HttpParams getCommonParams() {
        return mCommonParams;
    }

    /**
     * Merges per key: a key present in params replaces this object's whole value list for that
     * key.
     */
    public BKJFBasicNetWorkCollect addCommonParams(HttpParams params) {
        if (mCommonParams == null) mCommonParams = new HttpParams();
        mCommonParams.put(params);
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public BKJFBasicNetWorkCollect setRetryCount(int retryCount) {
        // Negative counts are clamped, so -3 is stored as 0.
        this.mRetryCount = Math.max(retryCount, 0);
        return this;
    }
}
