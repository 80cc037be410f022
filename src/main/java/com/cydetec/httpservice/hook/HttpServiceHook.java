/*
 * Static hooks that run on OkHttp and Retrofit builders before they are built. The OkHttp hook
 * reads the feature-switch, anti-monitoring and signing configs from RetrofitClient.mAppConfig and
 * lets each config that is present add itself to the builder.
 */
package com.cydetec.httpservice.hook;

import androidx.annotation.Keep;

import com.cydetec.httpservice.RetrofitClient;
import com.cydetec.httpservice.config.preferenceconfig.AbAntiMonitoringPreferenceConfig;
import com.cydetec.httpservice.config.preferenceconfig.AbFunSwitchPreferenceConfig;
import com.cydetec.httpservice.config.preferenceconfig.AbSecSignerPreferenceConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <pre>
 *     desc: hook注入口
 * </pre>
 */
@Keep
public class HttpServiceHook {
    private HttpServiceHook() {
    }

    @Keep
    public static void okHttpClientBuildPre(OkHttpClient.Builder builder) {
        AbFunSwitchPreferenceConfig funSwitchConfig = RetrofitClient.mAppConfig.getAppConfig(AbFunSwitchPreferenceConfig.TAG, AbFunSwitchPreferenceConfig.class);
        // Returns early unless the switch config exists and forceHookNetwork() is true, so a
        // missing switch config leaves the builder untouched even when the other two configs
        // exist.
        if (funSwitchConfig == null || !funSwitchConfig.forceHookNetwork()) {
            return;
        }

        AbAntiMonitoringPreferenceConfig antiMonitoringConfig = RetrofitClient.mAppConfig.getAppConfig(AbAntiMonitoringPreferenceConfig.TAG, AbAntiMonitoringPreferenceConfig.class);
        if (antiMonitoringConfig != null) {
            // Anti-monitoring is applied to the builder before signing, and each config is skipped
            // when it is absent.
            antiMonitoringConfig.interceptor(null, builder);
        }


        AbSecSignerPreferenceConfig signConfig = RetrofitClient.mAppConfig.getAppConfig(AbSecSignerPreferenceConfig.TAG, AbSecSignerPreferenceConfig.class);
        if (signConfig!= null) {
            signConfig.interceptor(null, builder);
        }

    }

    /**
     * Leaves the Retrofit builder unchanged.
     */
    @Keep
    public static void retrofitBuildPre(Retrofit.Builder builder) {
        // do nothing
    }
}
