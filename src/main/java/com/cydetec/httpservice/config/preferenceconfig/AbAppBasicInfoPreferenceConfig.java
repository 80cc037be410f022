/*
 * Adds one HttpLoggingInterceptor, created with both flags true, to the OkHttp builder, and only
 * when isDebug returns true. The default isDebug returns false, so a subclass must override it to
 * turn logging on. forceAll defaults to false, unlike the anti-monitoring and signing configs.
 */
package com.cydetec.httpservice.config.preferenceconfig;

import com.cydetec.httpservice.config.AppPreferenceConfig;
import com.cydetec.httpservice.interceptor.HttpLoggingInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <p>
 * - 提供app基本信息的抽象实现, 例如：区分是否是debug包，从而添加响应的拦截器，更细致的控制需要自行实现。
 */

public abstract class AbAppBasicInfoPreferenceConfig implements AppPreferenceConfig.IInterceptorPreferenceConfig {

    public static final String TAG = AbAppBasicInfoPreferenceConfig.class.getCanonicalName();

    @Override
    public final String getKey() {
        return TAG;
    }

    @Override
    public void interceptor(Retrofit.Builder retrofitBuilder, OkHttpClient.Builder okHttpBuilder) {
        if (okHttpBuilder == null) {
            return;
        }
        if (isDebug()) {
            try {
                // Every registered application interceptor is scanned. If a logging interceptor is
                // already present, the method returns, so calling this hook again on the same
                // builder never adds a second one.
                for (Interceptor interceptor : okHttpBuilder.interceptors()) {
                    if (interceptor instanceof HttpLoggingInterceptor) {
                        return;
                    }
                }
                // Any Throwable from the scan or from creating the interceptor is swallowed. The
                // builder is then simply left without logging, and client setup goes on.
                okHttpBuilder.addInterceptor(HttpLoggingInterceptor.createLoggingInterceptor(true, true));
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 是否为debug版本
     *
     * @return debug为true,其他为false
     */
    public boolean isDebug() {
        // This default means release behaviour: no logging interceptor is added unless a subclass
        // overrides this method.
        return false;
    }

    @Override
    public boolean forceAll() {
        return false;
    }
}
