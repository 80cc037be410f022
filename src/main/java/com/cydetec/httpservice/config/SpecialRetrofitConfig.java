/*
 * Describes one client's settings for RetrofitClient.createRetrofit(SpecialRetrofitConfig): base
 * URL, timeouts, eager validation, dispatcher and interceptors, plus its own call-adapter and
 * converter factories, which the app-wide config lacks. Setters chain by returning this. A -1
 * timeout or a null validateEagerly means that field was never set.
 */
package com.cydetec.httpservice.config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * Settings of one client built by RetrofitClient.createRetrofit(SpecialRetrofitConfig); they
 * take precedence over the app-wide AppRetrofitConfig.
 */
public class SpecialRetrofitConfig {

    private String baseUrl;
    /**
     * -1 marks an unset timeout; 0 is not negative and is kept as given.
     */
    private long connectTimeout = -1L;
    private long readTimeout = -1L;
    private long writeTimeout = -1L;
    /**
     * Boxed so that null means not set, separate from an explicit false.
     */
    private Boolean validateEagerly;
    private Dispatcher dispatcher;
    /**
     * The interceptor lists are final, and the add methods only append, so nothing here removes an
     * entry.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> networkInterceptors = new ArrayList<>();
    /**
     * The factory lists keep insertion order and never hold null, because the add methods drop
     * null.
     */
    private final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
    private final List<Converter.Factory> converterFactories = new ArrayList<>();

    public SpecialRetrofitConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * @param connectTimeout milliseconds; negative keeps OkHttp's default
     */
    public SpecialRetrofitConfig connectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * @param readTimeout milliseconds; negative keeps OkHttp's default
     */
    public SpecialRetrofitConfig readTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * @param writeTimeout milliseconds; negative keeps OkHttp's default
     */
    public SpecialRetrofitConfig writeTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public SpecialRetrofitConfig validateEagerly(boolean validateEagerly) {
        this.validateEagerly = validateEagerly;
        return this;
    }

    public SpecialRetrofitConfig dispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        return this;
    }

    public SpecialRetrofitConfig addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public SpecialRetrofitConfig addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            networkInterceptors.add(interceptor);
        }
        return this;
    }

    public SpecialRetrofitConfig addCallAdapterFactory(CallAdapter.Factory factory) {
        // A null factory is ignored rather than stored.
        if (factory != null) {
            adapterFactories.add(factory);
        }
        return this;
    }

    public SpecialRetrofitConfig addConverterFactory(Converter.Factory factory) {
        if (factory != null) {
            converterFactories.add(factory);
        }
        return this;
    }

    public List<CallAdapter.Factory> getAdapterFactories() {
        // Returns the live list, so adding to it changes this config.
        return adapterFactories;
    }

    public List<Converter.Factory> getConverterFactories() {
        return converterFactories;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public Boolean getValidateEagerly() {
        return validateEagerly;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public List<Interceptor> getInterceptors() {
        // Also the live list, not a copy.
        return interceptors;
    }

    public List<Interceptor> getNetworkInterceptors() {
        return networkInterceptors;
    }
}
