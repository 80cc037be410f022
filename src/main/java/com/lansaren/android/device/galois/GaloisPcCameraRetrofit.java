/*
 * Builds and caches one Retrofit client for PC camera requests. It repeats the OkHttp setup of
 * GaloisDeviceRetrofit, with the shared executor, optional logging, the request rebuild step and
 * the "galoisCookies" cookie jar, but sets no timeouts. Its logging flag and cached instance are
 * separate static fields from GaloisDeviceRetrofit's.
 */
package com.lansaren.android.device.galois;

import androidx.annotation.Nullable;

import com.lansaren.android.network.HttpExecutors;
import com.lansaren.android.network.adapter.calladapter.HttpCallAdapterFactory;
import com.lansaren.android.network.interceptor.HttpLoggingInterceptor;
import com.lansaren.android.utils.JsonUtil;
import com.lansaren.android.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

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

public final class GaloisPcCameraRetrofit {
    /**
     * Read only while building, so it must be set before the first getRetrofit call to affect the
     * cached client.
     */
    public static boolean loggingEnabled = true;
    public static Retrofit retrofit;

    public static OkHttpClient.Builder newClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().dispatcher(new Dispatcher(HttpExecutors.executorService));
        // 打印日志
        if (loggingEnabled){
            // Registered before the caller's interceptor, so logging wraps everything added later,
            // including any retry that interceptor performs.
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
            newRequestBuilder.method(originalRequest.method(), rb);
            return chain.proceed(newRequestBuilder.build());
        });
        // Reads the same preference key as the device client, so one cookie refresh serves both
        // clients. Responses here never write cookies back.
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
        // No timeouts are set here, so OkHttp's defaults apply, which are 10 seconds for connect,
        // read and write and no overall call timeout.
        return builder;
    }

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
     * Lazily created once. Later calls return the first instance and ignore their baseUrl and
     * interceptor arguments.
     */
    public static Retrofit getRetrofit(String baseUrl, Interceptor interceptor) {
        if (retrofit == null) retrofit = createRetrofit(baseUrl, interceptor);
        return retrofit;
    }

}
