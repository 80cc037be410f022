/*
 * Builds Retrofit service proxies from one lazily created, process-wide HttpManager. Each
 * createService call makes its own Gson, OkHttp client and Retrofit, so services share nothing but
 * this object.
 */
package com.calroto.android.sdk.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.cydetec.httpservice.converter.GsonConverterFactory;
import com.cydetec.httpservice.interceptor.HttpLoggingInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class HttpManager {

    public volatile static HttpManager instance;

    /**
     * Double-checked locking: the volatile field lets threads that skip the synchronized block see
     * a fully built instance, and the second null check inside the lock stops two racing threads
     * from both constructing one.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gson serializes nulls and writes complex map keys as arrays. Body-level logging is added
     * only when isDebug is true.
     */
    public <S> S createService(String baseUrl, boolean isDebug, HttpCallAdapterFactory.Callback httpCallback, RxJavaCallAdapterFactory.Callback rxCallAdapterFactory, Class<S> service) {
        Gson gson =
                new GsonBuilder().enableComplexMapKeySerialization().serializeNulls().create();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (isDebug) {
            builder.addInterceptor(HttpLoggingInterceptor.createLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }

        // Retrofit tries call adapter factories in the order added, so the Rx factory gets the
        // first chance at each return type, before the Http factory.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(rxCallAdapterFactory))
                .addCallAdapterFactory(HttpCallAdapterFactory.create(httpCallback))
                .client(builder.build()).build();
        return retrofit.create(service);
    }
}
