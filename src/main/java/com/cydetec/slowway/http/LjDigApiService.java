/*
 * Sends event payloads over HTTP with Retrofit, as a form field "d" holding the JSON and a query
 * "r" holding the send time in milliseconds. The constructor builds an OkHttp client from the
 * caller's interceptors followed by the Gzip interceptor and creates the Retrofit interface inside
 * RequestApi. The public methods offer a lazy RxJava Observable and two blocking calls, one that
 * serialises an LjDigRequestBean and one that takes ready JSON. The blocking calls return null
 * instead of throwing when input is empty, serialisation fails or the call raises an IOException.
 */
package com.cydetec.slowway.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.httpservice.adapter.callAdapter.HttpCall;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.cydetec.httpservice.converter.GsonConverterFactory;
import com.cydetec.common.dig.interceptor.GzipRequestInterceptor;
import com.cydetec.slowway.LjDigLog;
import com.cydetec.slowway.data.LjDigRequestBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.functions.Func1;

public class LjDigApiService {

    private static final String TAG = "LjDigApiService";

    /**
     * Used only by Retrofit's converter; the request bodies below are built with a plain Gson, so
     * they are compact rather than pretty-printed.
     */
    private static Gson sGson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .setPrettyPrinting()
            .create();

    private RequestApi mRequestApi;
    private static final String DIG_BASE_URL = "http://dig.example/";


    public class RequestApi {
        private LjDigApiServices mApi;

        public RequestApi(List<Interceptor> interceptors) {
            // 构建OkHTTP并添加interceptors
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Null entries are skipped; the caller's interceptors are added in list order and run
            // in that order on each request.
            if (interceptors != null && !interceptors.isEmpty()) {
                for (Interceptor interceptor : interceptors) {
                    if (interceptor != null) {
                        builder.addInterceptor(interceptor);
                    }
                }
            }
            // Added after the caller's interceptors, so it sees each request as they have left it.
            builder.addInterceptor(new GzipRequestInterceptor());

            // The base URL only anchors the per-call @Url value: an absolute request URL replaces
            // it, and a relative path is resolved against it.
            mApi = new Retrofit.Builder()
                    .addCallAdapterFactory(HttpCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(sGson))
                    .client(builder.build())
                    .baseUrl(DIG_BASE_URL)
                    .build()
                    .create(LjDigApiServices.class);
        }
    }

    public interface LjDigApiServices {

        /**
         * 发送埋点数据
         *
         * @param requestUrl  请求地址
         * @param uploadEvent 数据
         * @param timestamp   时间戳
         */
        @FormUrlEncoded
        @POST
        Observable<String> postUploadEvent(@Url String requestUrl, @Field("d") String uploadEvent, @Query("r") long timestamp);

        /**
         * Blocking twin of postUploadEvent, returning an HttpCall that the service runs with
         * execute().
         */
        @FormUrlEncoded()
        @POST
        HttpCall<String> syncPostUploadEvent(@Url String requestUrl, @Field("d") String uploadEvent, @Query("r") long timestamp);
    }

    public LjDigApiService(List<Interceptor> interceptors) {
        mRequestApi = new RequestApi(interceptors);
    }

    public Observable<String> postUploadEvent(final String requestPathUrl, final LjDigRequestBean eventBean) {
        if (TextUtils.isEmpty(requestPathUrl) || eventBean == null) {
            return null;
        }

        // Nothing is serialised or sent until the Observable is subscribed, and the timestamp is
        // read at that moment; each new subscription sends the request again.
        return Observable.just(eventBean).flatMap(new Func1<LjDigRequestBean, Observable<String>>() {
            @Override
            public Observable<String> call(LjDigRequestBean requestBean) {
                return Observable.just(new Gson().toJson(requestBean));
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String data) {
                return mRequestApi.mApi.postUploadEvent(requestPathUrl, data, System.currentTimeMillis());
            }
        });
    }

    public retrofit2.Response<String> syncPostUploadEvent(final String requestPathUrl, final LjDigRequestBean eventBean) {
        if (TextUtils.isEmpty(requestPathUrl) || eventBean == null) {
            return null;
        }
        // Starting from an empty string lets a Gson failure fall through to the empty check below,
        // which returns null without making a request.
        String data = "";
        try {
            data = new Gson().toJson(eventBean);
        } catch (Throwable e) {
            LjDigLog.w(TAG, "syncPostUploadEvent>>gson exception:" + e.toString());
        }

        if (TextUtils.isEmpty(data)) {
            return null;
        }
        retrofit2.Response<String> result = null;
        HttpCall<String> call = mRequestApi.mApi.syncPostUploadEvent(requestPathUrl, data, System.currentTimeMillis());
        try {
            // Any response the call returns is handed back, whatever its status; only an
            // IOException leaves result null.
            result = call.execute();
        } catch (IOException e) {
            LjDigLog.w(TAG, "syncPostUploadEvent>>execute exception:" + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public retrofit2.Response<String> syncPostUploadEvent(final String requestPathUrl, final String jsonData) {
        if (TextUtils.isEmpty(requestPathUrl) || TextUtils.isEmpty(jsonData)) {
            return null;
        }

        retrofit2.Response<String> result = null;
        HttpCall<String> call = mRequestApi.mApi.syncPostUploadEvent(requestPathUrl, jsonData, System.currentTimeMillis());
        try {
            result = call.execute();
        } catch (IOException e) {
            LjDigLog.w(TAG, "syncPostUploadEvent>>execute exception:" + e.toString());
            e.printStackTrace();
        }
        return result;
    }
}
