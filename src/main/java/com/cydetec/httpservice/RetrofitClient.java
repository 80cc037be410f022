/*
 * Builds and caches Retrofit instances that share one OkHttp connection pool, a default dispatcher
 * and an optional cache. App-wide settings come from initAppConfig, and only its first call
 * counts, so it must run before the first createRetrofit for its settings to reach instances that
 * are then cached. createRetrofit(String, SpecialRetrofitConfig) looks instances up in a map keyed
 * by a caller mark, where the empty key holds the instance built without special config. The
 * private builder applies app config, then special config, then adapter and converter factories,
 * and last the preference-config interceptors.
 */
package com.cydetec.httpservice;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.cydetec.httpservice.config.AppPreferenceConfig;
import com.cydetec.httpservice.config.AppRetrofitConfig;
import com.cydetec.httpservice.config.SpecialRetrofitConfig;
import com.cydetec.httpservice.config.preferenceconfig.AbAntiMonitoringPreferenceConfig;
import com.cydetec.httpservice.config.preferenceconfig.AbFunSwitchPreferenceConfig;
import com.cydetec.httpservice.config.preferenceconfig.AbSecSignerPreferenceConfig;
import com.cydetec.httpservice.converter.GsonConverterFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit 创建和配置
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class RetrofitClient {
    // Public and replaceable through initAppConfig; every build passes it to the private builder
    // for the preference-config hooks.
    public static AppPreferenceConfig mAppConfig = new AppPreferenceConfig();
    private static AppRetrofitConfig mAppRetrofitConfig = new AppRetrofitConfig();
    // Set on the first initAppConfig call even when both arguments are null, which blocks every
    // later call.
    private static volatile boolean mAlreadyInitAppConfig = false;
    // Keys are caller marks; "" holds the instance built without special config, and
    // special-config instances without a mark are kept under String.valueOf(hashCode()).
    private static ConcurrentMap<String, Retrofit> mRetrofits = new ConcurrentHashMap<>();
    // Used by every client unless initAppConfig supplies another dispatcher or a special config
    // brings its own.
    private static Dispatcher mDispatcher = new Dispatcher(HttpExecutors.sHttpExecutor);
    // One pool for every client built here, so connections can be reused across Retrofit
    // instances.
    private static ConnectionPool mConnectionPool = new ConnectionPool();
    private static Cache mCache = null;

    public static Retrofit createRetrofit() {
        return createRetrofit(null, null);
    }

    public static <S> S createService(@NonNull Retrofit retrofit, Class<S> service) {
        return retrofit.create(service);
    }

    @Nullable
    public static Retrofit getRetrofit(String baseUrlMark) {
        return mRetrofits.get(baseUrlMark);
    }

    /**
     * 进行一些统一配置，比如缓存等等方面
     *
     * @param appConfig          app 的默认配置
     * @param appRetrofitConfig app 的网络配置
     */
    public static void initAppConfig(@Nullable final AppPreferenceConfig appConfig, @Nullable AppRetrofitConfig appRetrofitConfig) {
        // Only the first call takes effect; the flag is set before any argument is examined.
        if (mAlreadyInitAppConfig) {
            return;
        }

        mAlreadyInitAppConfig = true;

        if (appConfig != null) {
            mAppConfig = appConfig;
        }

        if (appRetrofitConfig != null) {
            mAppRetrofitConfig = appRetrofitConfig;
        }

        // Dispatcher and cache are replaced only when the config supplies them; otherwise the
        // defaults stay.
        if (appRetrofitConfig != null && appRetrofitConfig.getDispatcher() != null) {
            mDispatcher = appRetrofitConfig.getDispatcher();
        }

        if (appRetrofitConfig != null && appRetrofitConfig.getCache() != null) {
            mCache = appRetrofitConfig.getCache();
        }
    }

    /**
     * @param baseUrlMark 主要用于缓存
     * @return 返回一个 Retrofit 对象
     */
    public static Retrofit createRetrofit(String baseUrlMark) {
        return createRetrofit(baseUrlMark, null);
    }

    /**
     * @param specialRetrofitConfig 特别配置
     * @return 返回一个 Retrofit 对象
     */
    public static Retrofit createRetrofit(@Nullable SpecialRetrofitConfig specialRetrofitConfig) {
        return createRetrofit(null, specialRetrofitConfig);
    }

    public static Retrofit createRetrofit(String baseUrlMark, @Nullable SpecialRetrofitConfig specialRetrofitConfig) {

        // An existing mark wins even if a different special config is passed. Example:
        // createRetrofit("user", null) first builds and stores under "user" and "";
        // createRetrofit("user", special) then returns that same instance.
        if (!TextUtils.isEmpty(baseUrlMark) && mRetrofits.get(baseUrlMark) != null) {
            return mRetrofits.get(baseUrlMark);
        }

        // Without special config, the default instance is reused; e.g. createRetrofit("order",
        // null) after the call above stores the "" instance under "order" too.
        if (specialRetrofitConfig == null && mRetrofits.get("") != null) {

            Retrofit retrofit = mRetrofits.get("");

            if (!TextUtils.isEmpty(baseUrlMark)) {
                //noinspection ConstantConditions
                mRetrofits.put(baseUrlMark, retrofit);
            }
            return retrofit;
        }

        // Reached when no cached instance fits; the build uses whatever app config is current at
        // this moment.
        Retrofit retrofit = createRetrofit(mAppConfig, mAppRetrofitConfig, specialRetrofitConfig);

        if (!TextUtils.isEmpty(baseUrlMark)) {
            mRetrofits.put(baseUrlMark, retrofit);
        }

        // Only an instance built without special config becomes the shared default.
        if (specialRetrofitConfig == null) {
            mRetrofits.put("", retrofit);
        }

        // Keeps an unmarked special instance in the map too; getRetrofit finds it only by the
        // string of its hashCode.
        if (TextUtils.isEmpty(baseUrlMark) && specialRetrofitConfig != null) {
            mRetrofits.put(String.valueOf(retrofit.hashCode()), retrofit);
        }
        return retrofit;
    }

    @SuppressWarnings("Duplicates")
    private static Retrofit createRetrofit(@NonNull final AppPreferenceConfig appConfig, AppRetrofitConfig appRetrofitConfig, final SpecialRetrofitConfig specialConfig) {

        // A new client builder per call; the pool, dispatcher and cache attached below are shared.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        //默认情况配置
        if (appRetrofitConfig != null && appRetrofitConfig.getConnectTimeout() >= 0) {
            //noinspection ConstantConditions
            clientBuilder.connectTimeout(appRetrofitConfig.getConnectTimeout(), TimeUnit.MILLISECONDS);
        }

        // A negative timeout leaves the builder's existing value; all timeouts are in
        // milliseconds.
        if (appRetrofitConfig != null && appRetrofitConfig.getReadTimeout() >= 0) {
            //noinspection ConstantConditions
            clientBuilder.readTimeout(appRetrofitConfig.getReadTimeout(), TimeUnit.MILLISECONDS);
        }

        if (appRetrofitConfig != null && appRetrofitConfig.getWriteTimeout() >= 0) {
            //noinspection ConstantConditions
            clientBuilder.writeTimeout(appRetrofitConfig.getWriteTimeout(), TimeUnit.MILLISECONDS);
        }

        // 自定义的部分
        if (specialConfig != null && specialConfig.getConnectTimeout() >= 0) {
            //noinspection ConstantConditions
            clientBuilder.connectTimeout(specialConfig.getConnectTimeout(), TimeUnit.MILLISECONDS);
        }

        // Special timeouts are set after the app ones, so they win when non-negative; e.g. app
        // read 10000 and special 30000 gives 30000.
        if (specialConfig != null && specialConfig.getReadTimeout() >= 0) {
            //noinspection ConstantConditions
            clientBuilder.readTimeout(specialConfig.getReadTimeout(), TimeUnit.MILLISECONDS);
        }

        if (specialConfig != null && specialConfig.getWriteTimeout() >= 0) {
            //noinspection ConstantConditions
            clientBuilder.writeTimeout(specialConfig.getWriteTimeout(), TimeUnit.MILLISECONDS);
        }

        if (specialConfig != null && specialConfig.getDispatcher() != null) {
            //noinspection ConstantConditions
            clientBuilder.dispatcher(specialConfig.getDispatcher());
        } else {
            clientBuilder.dispatcher(mDispatcher);
        }

        // Attached to every client regardless of special config.
        clientBuilder.connectionPool(mConnectionPool);

        // mCache is non-null only after initAppConfig received a config with a cache.
        if (mCache != null) {
            // noinspection ConstantConditions
            clientBuilder.cache(mCache);
        }

        // OkHttp runs application interceptors in the order added, so special ones run before app
        // ones.
        if (specialConfig != null) {
            //noinspection ConstantConditions
            for (Interceptor interceptor : specialConfig.getInterceptors()) {
                clientBuilder.addInterceptor(interceptor);
            }
        }

        if (appRetrofitConfig != null) {
            //noinspection ConstantConditions
            for (Interceptor interceptor : appRetrofitConfig.getInterceptors()) {
                clientBuilder.addInterceptor(interceptor);
            }
        }

        // Network interceptors follow the same order: special first, then app.
        if (specialConfig != null) {
            //noinspection ConstantConditions
            for (Interceptor interceptor : specialConfig.getNetworkInterceptors()) {
                clientBuilder.addNetworkInterceptor(interceptor);
            }
        }

        if (appRetrofitConfig != null) {
            //noinspection ConstantConditions
            for (Interceptor interceptor : appRetrofitConfig.getNetworkInterceptors()) {
                clientBuilder.addNetworkInterceptor(interceptor);
            }
        }

        // 处理代理
        if (appRetrofitConfig != null && appRetrofitConfig.getProxy() != null) {
            clientBuilder.proxy(appRetrofitConfig.getProxy());
        }

        // HTTP
        if (appRetrofitConfig != null && !TextUtils.isEmpty(appRetrofitConfig.getBaseUrl())) {
            // A special base URL set next replaces this one; with neither, Retrofit's build() at
            // the end throws IllegalStateException.
            retrofitBuilder.baseUrl(appRetrofitConfig.getBaseUrl());
        }

        // Special
        if (specialConfig != null && !TextUtils.isEmpty(specialConfig.getBaseUrl())) {
            //noinspection ConstantConditions
            retrofitBuilder.baseUrl(specialConfig.getBaseUrl());
        }

        // A null value leaves Retrofit's default; special config, applied next, overrides the app
        // value.
        if (appRetrofitConfig != null && appRetrofitConfig.getValidateEagerly() != null) {
            //noinspection ConstantConditions
            retrofitBuilder.validateEagerly(appRetrofitConfig.getValidateEagerly());
        }

        if (specialConfig != null && specialConfig.getValidateEagerly() != null) {
            //noinspection ConstantConditions
            retrofitBuilder.validateEagerly(specialConfig.getValidateEagerly());
        }

        // 用户添加的 Adapter，所以要放在前面优先处理
        List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
        if (specialConfig != null && specialConfig.getAdapterFactories().size() > 0) {
            adapterFactories.addAll(specialConfig.getAdapterFactories());
        }

        // These two built-in factories are appended on every build, after any special ones, so
        // they serve only types that earlier factories decline.
        adapterFactories.add(HttpCallAdapterFactory.create());
        adapterFactories.add(RxJavaCallAdapterFactory.create());

        for (CallAdapter.Factory factory : adapterFactories) {
            retrofitBuilder.addCallAdapterFactory(factory);
        }

        List<Converter.Factory> converterFactories = new ArrayList<>();
        if (specialConfig != null && specialConfig.getConverterFactories().size() > 0) {
            converterFactories.addAll(specialConfig.getConverterFactories());
        }
        // Retrofit uses the first converter factory that handles a type, so special converters
        // take precedence and Gson is the fallback.
        converterFactories.add(GsonConverterFactory.create());

        for (Converter.Factory factory : converterFactories) {
            retrofitBuilder.addConverterFactory(factory);
        }

        // 最后处理优先级拦截器的问题
        try {
            // First pass applies every interceptor-type preference config whose forceAll() is
            // false, in iterator order; each may change both builders before they are built.
            if (appConfig != null) {
                Iterator<Map.Entry<String, AppPreferenceConfig.IPreferenceConfig>> iterator = appConfig.getAppConfigIterator();

                // 处理非强制处理部分
                while (iterator.hasNext()) {
                    Map.Entry<String, AppPreferenceConfig.IPreferenceConfig> entry = iterator.next();

                    AppPreferenceConfig.IPreferenceConfig preferenceConfigConfig = entry.getValue();
                    if (preferenceConfigConfig instanceof AppPreferenceConfig.IInterceptorPreferenceConfig) {
                        AppPreferenceConfig.IInterceptorPreferenceConfig iInterceptorPreferenceConfig = (AppPreferenceConfig.IInterceptorPreferenceConfig) preferenceConfigConfig;

                        if (!iInterceptorPreferenceConfig.forceAll()) {
                            iInterceptorPreferenceConfig.interceptor(retrofitBuilder, clientBuilder);
                        }
                    }
                }

                // When AbFunSwitchPreferenceConfig reports forceHookNetwork, the two configs below
                // are skipped; otherwise the config under AbAntiMonitoringPreferenceConfig.TAG
                // runs before the one under AbSecSignerPreferenceConfig.TAG.
                boolean forceHookNetwork = false;
                AbFunSwitchPreferenceConfig preferenceConfig = appConfig.getAppConfig(AbFunSwitchPreferenceConfig.TAG, AbFunSwitchPreferenceConfig.class);
                if (preferenceConfig != null && preferenceConfig.forceHookNetwork()) {
                    forceHookNetwork = true;
                }

                // 非强制 Hook 网络时，先处理反监控
                if (!forceHookNetwork) {
                    AbAntiMonitoringPreferenceConfig antiMonitoringConfig = appConfig.getAppConfig(AbAntiMonitoringPreferenceConfig.TAG, AbAntiMonitoringPreferenceConfig.class);
                    if (antiMonitoringConfig != null) {
                        antiMonitoringConfig.interceptor(retrofitBuilder, clientBuilder);
                    }

                    // 然后加密了
                    AbSecSignerPreferenceConfig preferenceConfigSecSigner = appConfig.getAppConfig(AbSecSignerPreferenceConfig.TAG, AbSecSignerPreferenceConfig.class);
                    if (preferenceConfigSecSigner != null) {
                        preferenceConfigSecSigner.interceptor(retrofitBuilder, clientBuilder);
                    }
                }
            }


        } catch (Throwable t) {
            // Any Throwable from these hooks, Errors included, reaches callers as
            // IllegalStateException.
            throw new IllegalStateException(t);
        }

        // The client is built last so every change the hooks made to clientBuilder is included;
        // each call yields a new OkHttpClient.
        return retrofitBuilder.client(clientBuilder.build()).build();
    }
}
