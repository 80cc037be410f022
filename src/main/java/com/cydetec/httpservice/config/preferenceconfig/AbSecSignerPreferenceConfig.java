/*
 * Appends a request-signing OkHttpSignInterceptor to the OkHttp builder, built from a Credential
 * that wraps the string the subclass returns from getCredential. The hook ignores the Retrofit
 * builder and does nothing when the OkHttp builder is null.
 */
package com.cydetec.httpservice.config.preferenceconfig;

import com.ke.infrastructure.app.signature.Credential;
import com.ke.infrastructure.app.signature.addon.OkHttpSignInterceptor;
import com.cydetec.httpservice.config.AppPreferenceConfig;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * 接口签名抽象实现
 */

public abstract class AbSecSignerPreferenceConfig implements AppPreferenceConfig.IInterceptorPreferenceConfig {

    public static final String TAG = AbSecSignerPreferenceConfig.class.getCanonicalName();

    @Override
    public final String getKey() {
        return TAG;
    }

    /**
     * This is read each time the hook adds an interceptor, and the string is passed straight into
     * a new Credential.
     */
    public abstract String getCredential();

    @Override
    public boolean forceAll() {
        return true;
    }

    @Override
    public void interceptor(Retrofit.Builder retrofitBuilder, OkHttpClient.Builder okHttpBuilder) {
        if (okHttpBuilder == null) {
            return;
        }

        try {
            // 避免重复添加拦截器
            List<Interceptor> interceptors = okHttpBuilder.interceptors();
            // Every registered interceptor is compared, so an existing sign interceptor is found
            // wherever it sits, for example in [sign, logging]. An empty list finds nothing and a
            // sign interceptor is appended.
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    if (interceptor instanceof OkHttpSignInterceptor) {
                        return;
                    }
                }
            }
        } catch (Throwable e) {
        }

        // 防签名
        okHttpBuilder.addInterceptor(new OkHttpSignInterceptor(new Credential(getCredential())));
    }
}
