/*
 * Configures an OkHttp builder so that every connection is made directly with no proxy, then
 * appends an AntiMonitoringInterceptor that keeps a reference back to this config. Subclasses may
 * override proxyInfo to fill a JsonObject with app info. getKey is final, so every subclass
 * reports the same key.
 */
package com.cydetec.httpservice.config.preferenceconfig;

import com.google.gson.JsonObject;
import com.cydetec.httpservice.config.AppPreferenceConfig;
import com.cydetec.httpservice.interceptor.AntiMonitoringInterceptor;

import java.net.Proxy;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <p>
 * - 抓包/反调试抽象实现，同时默认 关闭Proxy 请求对外的代理服务器.
 * - 与其他Config实现的区别：外部刻意修改失效
 */

public abstract class AbAntiMonitoringPreferenceConfig implements AppPreferenceConfig.IInterceptorPreferenceConfig {

    /**
     * This is the canonical name of this abstract class, not of the subclass, so all subclasses
     * share one key.
     */
    public static final String TAG = AbAntiMonitoringPreferenceConfig.class.getCanonicalName();

    @Override
    public final String getKey() {
        return TAG;
    }

    @Override
    public boolean forceAll() {
        return true;
    }

    @Override
    public void interceptor(Retrofit.Builder retrofitBuilder, OkHttpClient.Builder okHttpBuilder) {
        // With a null OkHttp builder the hook does nothing. The Retrofit builder is never used.
        if (okHttpBuilder == null) {
            return;
        }

        //禁止请求HttpProxy
        okHttpBuilder.proxy(Proxy.NO_PROXY);

        //安全相关
        okHttpBuilder.addInterceptor(new AntiMonitoringInterceptor(this));
    }

    /**
     * 获取通用AppInfo信息 用于组装JsonObject
     *
     * @param jsonObject 需要被组装的AppInfo JsonObject
     */
    public void proxyInfo(JsonObject jsonObject) {
    }
}
