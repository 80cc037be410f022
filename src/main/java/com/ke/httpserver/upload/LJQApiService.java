/*
 * Builds one OkHttp client for APM uploads and posts a bean as JSON with it. The constructor adds
 * the caller's interceptors, then the gzip one, and takes the client from the Retrofit instance.
 * syncPostUploadEvent then blocks on a single call and reduces the outcome to the body text or
 * null.
 */
package com.ke.httpserver.upload;

import com.google.gson.Gson;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQDigNetBean;
import com.cydetec.common.dig.interceptor.GzipRequestInterceptor;
import com.cydetec.httpservice.RetrofitClient;
import com.cydetec.httpservice.config.SpecialRetrofitConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts APM upload bodies as gzipped JSON, synchronously (callers run on the upload threads).
 * The client comes from RetrofitClient, like the other SDK uploaders', so the app-wide network
 * config applies to it.
 */
public class LJQApiService {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient mClient;
    private final Gson mGson = new Gson();

    public LJQApiService(List<Interceptor> interceptors) {
        // The environment is read once, here, so LJQUploadUtils.init must run first. Each post
        // uses the absolute url it is given, not this base.
        SpecialRetrofitConfig config = new SpecialRetrofitConfig()
                .baseUrl(LJQUploadUtils.isDebugEvn() ? "http://test.apm.example/" : "https://apm.example/")
                .connectTimeout(TimeUnit.SECONDS.toMillis(15))
                .readTimeout(TimeUnit.SECONDS.toMillis(15))
                .writeTimeout(TimeUnit.SECONDS.toMillis(15));
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                config.addInterceptor(interceptor);
            }
        }
        // This interceptor is added after every caller interceptor, so it comes last in the
        // configured list.
        config.addInterceptor(new GzipRequestInterceptor());
        // callFactory is cast to OkHttpClient, so a factory of another type throws
        // ClassCastException when the service is constructed.
        mClient = (OkHttpClient) RetrofitClient.createRetrofit(config).callFactory();
    }

    /**
     * @return the response body of a successful post, null when it failed
     */
    public String syncPostUploadEvent(String url, LJQDigNetBean infoBean) {
        if (url == null || url.length() == 0 || infoBean == null) {
            return null;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, mGson.toJson(infoBean)))
                .build();
        Response response = null;
        try {
            response = mClient.newCall(request).execute();
            // A non-2xx status is treated as a failure, the same as a network exception.
            if (!response.isSuccessful()) {
                LJQTools.w("syncPostUploadEvent failed, code:" + response.code());
                return null;
            }
            ResponseBody body = response.body();
            // A success without a body yields "" rather than null, so callers can tell it from a
            // failure.
            return body != null ? body.string() : "";
        } catch (Exception e) {
            LJQTools.w("syncPostUploadEvent exception:" + e.toString());
            return null;
        } finally {
            // Closing the response in finally releases the connection on every path, including the
            // early failure return.
            if (response != null) {
                response.close();
            }
        }
    }
}
