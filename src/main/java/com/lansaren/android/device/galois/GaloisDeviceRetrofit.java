/*
 * Builds and caches Retrofit clients for device requests. newClientBuilder assembles the shared
 * OkHttp setup: a dispatcher on the common executor, optional body logging, a request rebuild
 * step, cookies read from shared preferences, and 60-second timeouts. The create methods add an
 * optional extra interceptor plus the call adapter and Gson converter. The static getters keep one
 * cached instance per field, so the first call decides the base URL, interceptor and timeouts for
 * every later caller.
 */
package com.lansaren.android.device.galois;

import android.content.Context;

import androidx.annotation.Nullable;

import com.lansaren.android.network.HttpExecutors;
import com.lansaren.android.network.adapter.calladapter.HttpCallAdapterFactory;
import com.lansaren.android.network.interceptor.HttpLoggingInterceptor;
import com.lansaren.android.utils.JsonUtil;
import com.lansaren.android.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class GaloisDeviceRetrofit {
    /**
     * Read only while a client is being built, so changing it affects only clients created
     * afterwards, not an already cached instance.
     */
    public static boolean loggingEnabled = true;
    /**
     * Shared by getRetrofit and getRetrofitWithInterceptor, so whichever of the two runs first
     * fixes the interceptor for both.
     */
    public static Retrofit retrofit;
    public static Retrofit timeoutRetrofit;
    public static String environment;

    /**
     * Records the server environment ("test", "sandbox" or "release") the device clients run under.
     */
    public static void setEnvironment(String env) {
        environment = env;
    }

    public static OkHttpClient.Builder newClientBuilder() {
        // Async calls run on the app-wide HttpExecutors pool instead of a dispatcher pool owned by
        // this client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().dispatcher(new Dispatcher(HttpExecutors.executorService));
        // 打印日志
        if (loggingEnabled){
            // Added first among the application interceptors, so it logs the request before later
            // interceptors change it and logs the response after they have handled it.
            builder.addInterceptor(HttpLoggingInterceptor.create().setFilters(new ArrayList<>(), new ArrayList<>()).setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        builder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder newRequestBuilder = originalRequest.newBuilder();
            // 复制表单参数（构建出的表单未被使用）
            if (originalRequest.body() instanceof FormBody) {
                FormBody.Builder newFormBody = new FormBody.Builder();
                FormBody oidFormBody = (FormBody) originalRequest.body();
                for (int i = 0; i < oidFormBody.size(); i++) {
                    newFormBody.addEncoded(oidFormBody.encodedName(i), oidFormBody.encodedValue(i));
                }
            }
            RequestBody rb = originalRequest.body();
            // The request keeps its original method and body object unchanged.
            newRequestBuilder.method(originalRequest.method(), rb);
            return chain.proceed(newRequestBuilder.build());
        });
        // Cookies come only from the "galoisCookies" preference, which
        // CookieExpiredInterceptor.refreshCookies writes. Cookies set by these responses are not
        // stored by this jar.
        builder.cookieJar(new CookieJar() {
            @NotNull
            @Override
            public List<Cookie> loadForRequest(@NotNull HttpUrl url) {
                String cookieJson = (String) SPUtils.get("galoisCookies", "");
                if (JsonUtil.isEmptyJson(cookieJson)) {
                    return new ArrayList<>();
                }
                return JsonUtil.listFromJson(cookieJson, Cookie.class);
            }

            @Override
            public void saveFromResponse(@NotNull HttpUrl url, @NotNull List<Cookie> cookies) {

            }
        });
        // These defaults are overwritten by createRetrofitWithTimeouts, because a later setter
        // call on the builder replaces the earlier value.
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.callTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        return builder;
    }

    /**
     * A non-null interceptor is appended after the built-in ones, so it sees the request after the
     * rebuild step and sees the response first.
     */
    public static Retrofit createRetrofit(String baseUrl, @Nullable Interceptor interceptor) {
        OkHttpClient.Builder builder = newClientBuilder();
        if (interceptor != null){
            builder.addInterceptor(interceptor);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(HttpCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .validateEagerly(loggingEnabled)
                .build();
    }

    /**
     * All four values are in seconds. For example, getTimeoutRetrofit with 10 sets all four
     * timeouts to 10 seconds, replacing the 60-second defaults.
     */
    public static Retrofit createRetrofitWithTimeouts(String baseUrl, @Nullable Interceptor interceptor, int callTimeout, int connectTimeout, int readTimeout, int writeTimeout) {
        OkHttpClient.Builder builder = newClientBuilder();
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.callTimeout(callTimeout, TimeUnit.SECONDS);
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        if (interceptor != null){
            builder.addInterceptor(interceptor);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(HttpCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .validateEagerly(loggingEnabled)
                .build();
    }

    public static Retrofit getRetrofit(Context context, String baseUrl) {
        // Later calls return the cached instance even when they pass a different baseUrl.
        if (retrofit == null) retrofit = createRetrofit(baseUrl, null);
        return retrofit;
    }

    public static Retrofit getRetrofitWithInterceptor(String baseUrl, Interceptor interceptor) {
        if (retrofit == null) retrofit = createRetrofit(baseUrl, interceptor);
        return retrofit;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static Retrofit getTimeoutRetrofit(Context context, String baseUrl,int timeout) {
        // Cached separately from retrofit, so the timeout passed on the first call applies to
        // every later caller.
        if (timeoutRetrofit == null) timeoutRetrofit = createRetrofitWithTimeouts(baseUrl, null,timeout,timeout,timeout,timeout);
        return timeoutRetrofit;
    }
}
