/*
 * Builds a Retrofit client and turns one upload into several form POSTs. postUploadEvent hands the
 * DigParams to the header interceptor and asks DigDataFactory to turn the events into an array of
 * payload strings. Each payload is then sent as its own request to the URL from DigConfig, and the
 * responses merge into one Observable<String>. Interceptors run in the order they are added:
 * optional logging, then the caller's interceptors, then gzip, then the header interceptor.
 */
package com.cydetec.common.dig;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.common.dig.interceptor.GzipRequestInterceptor;
import com.cydetec.common.dig.interceptor.HeaderInterceptor;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.cydetec.httpservice.converter.GsonConverterFactory;
import com.cydetec.httpservice.interceptor.HttpLoggingInterceptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Tag;
import retrofit2.http.Url;

import rx.Observable;
import rx.functions.Func1;

public class DigUpload {
    private DigConfig mDigConfig;

    private RequestApi mRequestApi;

    private static final String DIG_BASE_URL = "http://upload.example/";

    public DigUpload(@NonNull DigConfig digConfig, List<Interceptor> interceptors) {
        mDigConfig = digConfig;
        mRequestApi = new RequestApi(digConfig, interceptors);
    }

    /**
     * The work is deferred: payloads are built and requests sent only on subscription, once for
     * each subscriber. flatMap merges the responses, so they can arrive in any order, and one
     * failed request ends the whole stream with that error.
     */
    public Observable<String> postUploadEvent(final DigParams digParams, final List<DigPostItemData> data) {
        // Each request carries digParams as its tag, which the header interceptor reads first. The
        // interceptor's own DigParams, set now and again on subscription, is only its fallback.
        mRequestApi.mHeaderInterceptor.setDigParams(digParams);
        return Observable.just(digParams)
                .map(new Func1<DigParams, Void>() {
                    @Override
                    public Void call(DigParams params) {
                        mRequestApi.mHeaderInterceptor.setDigParams(params);
                        return null;
                    }
                })
                .map(new Func1<Void, String[]>() {
                    @Override
                    public String[] call(Void aVoid) {
                        // An empty array sends no requests, and the stream completes without
                        // emitting.
                        return DigDataFactory.createData(data, digParams);
                    }
                })
                .flatMap(new Func1<String[], Observable<String>>() {
                    @Override
                    public Observable<String> call(String[] strings) {
                        return Observable.from(strings);
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        // Each request gets the current time when its payload is mapped. The
                        // server type acts as the full URL through @Url: Retrofit resolves it
                        // against DIG_BASE_URL, so an absolute URL replaces the base.
                        return mRequestApi.mApi.postUploadEvent(mDigConfig.getServerType(), s, System.currentTimeMillis(), digParams);
                    }
                });
    }

    /**
     * Static, so it exists before any RequestApi is built. Converts values with nulls included,
     * pretty printing and complex map keys as arrays.
     */
    private static Gson sGson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setPrettyPrinting()
            .create();

    /**
     * The payload goes in form field "d" and the time in query parameter "r". digParams is not
     * sent as such; it becomes the request's tag for the header interceptor.
     */
    public interface DigApiServices {
        @POST
        @FormUrlEncoded
        Observable<String> postUploadEvent(@Url String baseUrl, @Field("d") String data, @Query("r") long time, @Tag DigParams digParams);
    }

    /**
     * Inner class, so it can reach the outer sGson. One instance serves every upload from its
     * DigUpload.
     */
    public class RequestApi {
        private DigApiServices mApi;
        private HeaderInterceptor mHeaderInterceptor;

        public RequestApi(@NonNull DigConfig digConfig, List<Interceptor> interceptors) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // At BODY level every request and response body is logged, so this runs only when log
            // printing is enabled in DigConfig.
            if (digConfig.isPrintLogCat()) {
                HttpLoggingInterceptor logInterceptor = HttpLoggingInterceptor.createLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logInterceptor);

                // Optional network interceptor loaded by name through reflection. If the class is
                // absent or cannot be built, the exception is swallowed and the client works
                // without it.
                try {
                    Class<?> stetho = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
                    Constructor<?> stethoInterceptorConstructor = stetho.getDeclaredConstructor();
                    Interceptor stethoInterceptor = (Interceptor) stethoInterceptorConstructor.newInstance();
                    builder.addNetworkInterceptor(stethoInterceptor);
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException
                        | NoSuchMethodException | InvocationTargetException e) {}
            }
            // A null list or null entries are skipped. Caller interceptors see each request before
            // gzip and header handling.
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    if (interceptor != null) {
                        builder.addInterceptor(interceptor);
                    }
                }
            }
            // The reference is kept so postUploadEvent can set its DigParams.
            mHeaderInterceptor = new HeaderInterceptor();
            builder.addInterceptor(new GzipRequestInterceptor())
                    .addInterceptor(mHeaderInterceptor);
            // Retrofit uses the first call adapter factory that accepts a method's return type.
            // The converter uses the sGson instance above.
            final Retrofit retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(HttpCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(sGson))
                    .client(builder.build())
                    .baseUrl(DIG_BASE_URL)
                    .build();
            mApi = retrofit.create(DigApiServices.class);
        }
    }
}
