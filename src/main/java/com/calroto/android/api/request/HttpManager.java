/*
 * Builds Retrofit service proxies through one process-wide instance obtained with getInstance.
 * createService assembles a fresh Gson, OkHttp client and Retrofit each time it is called, so
 * every returned service owns its own client and connection pool and nothing is kept between
 * calls. Callers pass the base URL, a flag for body-level logging, and two response callbacks that
 * are handed to the call adapter factories.
 */
package com.calroto.android.api.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.cydetec.httpservice.converter.GsonConverterFactory;
import com.cydetec.httpservice.interceptor.HttpLoggingInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class HttpManager {


    /**
     * Volatile so that a thread which sees a non-null reference in getInstance's double-checked
     * lock also sees the fully constructed instance.
     */
    public volatile static HttpManager sharedInstance;
    public final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    public static HttpManager getInstance() {
        if (sharedInstance == null) {
            synchronized (HttpManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new HttpManager();
                }
            }
        }

        return sharedInstance;
    }

    public <S> S createService(String baseUrl, boolean retrofit, HttpCallAdapterFactory.Callback callback,
                                     RxJavaCallAdapterFactory.Callback rxJavaCallback,
                                     Class<S> service) {
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .create();

        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        if (retrofit) {
            mBuilder.addInterceptor(HttpLoggingInterceptor.createLoggingInterceptor(
                    true, true).setLevel(HttpLoggingInterceptor.Level.BODY));
        }

        // Timeouts are 60 s to connect, 100 s between reads and 60 s between writes, applied
        // whether or not logging was added.
        mBuilder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool());

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(rxJavaCallback))
                .addCallAdapterFactory(HttpCallAdapterFactory.create(callback))
                .client(mBuilder.build());
        return builder.build().create(service);
    }
}
