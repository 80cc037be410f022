/*
 * requestSample posts the work to LJThreadPool. There, syncRequestSample signs a POST to the
 * gateway path with the configured access key pair, sends the params as JSON in a blocking OkHttp
 * call and parses the body into LJSampleBean. The callback receives the parsed bean, or null when
 * the answer is unsuccessful, has no body, or any step throws. It runs on the pool thread, not on
 * the caller's.
 */
package com.ke.trafficstats.sample;

import com.google.gson.Gson;
import com.ke.httpserver.gateway.LJGatewayAuthUtils;
import com.ke.httpserver.gateway.LJGatewayConfigApi;
import com.ke.httpserver.gateway.LJGatewayConstants;
import com.ke.trafficstats.util.LJTSLog;
import com.cydetec.common.utils.threadpool.LJThreadPool;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks the APM gateway whether (and for which URLs) this device records network traffic.
 */
public class LJTSSampleApi {

    /**
     * Used in the URL and, with a leading slash, as the signed path; the two must name the same
     * path for the signature to match.
     */
    private static final String SAMPLE_PATH = "sample/netstats";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final LJGatewayConfigApi mConfig;
    /**
     * One client per api instance, with 15-second connect and read timeouts.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson mGson = new Gson();

    public LJTSSampleApi(LJGatewayConfigApi config) {
        mConfig = config;
    }

    /**
     * Requests the sampling answer off the calling thread; callback gets null on failure.
     */
    public void requestSample(final LJSampleParamsBean params, final SampleCallback callback) {
        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                // Stays null when syncRequestSample throws, so the callback still gets called.
                LJSampleBean result = null;
                try {
                    result = syncRequestSample(params);
                } catch (Throwable e) {
                    LJTSLog.w("requestSample e:" + e);
                }
                // A null callback is allowed; the request still runs and the result is dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private LJSampleBean syncRequestSample(LJSampleParamsBean params) throws Exception {
        // The debug flag picks both the signing host and the base URI, so the signature and the
        // target point at the same server.
        boolean debug = mConfig.isDebug();
        String authorization = LJGatewayAuthUtils.createAuthorizationStr(mConfig.getAccessKeyId(),
                mConfig.getAccessKeySecret(), "POST", "/" + SAMPLE_PATH, LJGatewayConstants.getHost(debug), null);
        Request request = new Request.Builder()
                .url(LJGatewayConstants.getBaseUri(debug) + SAMPLE_PATH)
                .header("Authorization", authorization)
                .post(RequestBody.create(JSON, mGson.toJson(params)))
                .build();
        // Blocks the pool thread until the answer arrives or a timeout throws.
        Response response = mClient.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return mGson.fromJson(body.string(), LJSampleBean.class);
        } finally {
            // Closed in finally, so the response is released on the null path and also when
            // parsing throws.
            response.close();
        }
    }
}
