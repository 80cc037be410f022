package com.cydetec.httpservice.config;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's preference configs for RetrofitClient (feature switches, anti-monitoring, signing,
 * basic info), kept by key in insertion order.
 */
public class AppPreferenceConfig {

    /**
     * One preference config; the key identifies its kind.
     */
    public interface IPreferenceConfig {
        String getKey();
    }

    /**
     * A preference config that adds interceptors to each client RetrofitClient builds.
     */
    public interface IInterceptorPreferenceConfig extends IPreferenceConfig {

        /**
         * @return true when RetrofitClient applies it itself in a fixed order, after the others
         */
        boolean forceAll();

        void interceptor(retrofit2.Retrofit.Builder retrofitBuilder, okhttp3.OkHttpClient.Builder okHttpBuilder);
    }

    private final Map<String, IPreferenceConfig> mConfigs = new LinkedHashMap<>();

    public AppPreferenceConfig addAppConfig(IPreferenceConfig config) {
        if (config != null) {
            synchronized (mConfigs) {
                mConfigs.put(config.getKey(), config);
            }
        }
        return this;
    }

    public <T extends IPreferenceConfig> T getAppConfig(String key, Class<T> cls) {
        IPreferenceConfig config;
        synchronized (mConfigs) {
            config = mConfigs.get(key);
        }
        if (cls.isInstance(config)) {
            return cls.cast(config);
        }
        return null;
    }

    public Iterator<Map.Entry<String, IPreferenceConfig>> getAppConfigIterator() {
        synchronized (mConfigs) {
            return new LinkedHashMap<>(mConfigs).entrySet().iterator();
        }
    }
}
