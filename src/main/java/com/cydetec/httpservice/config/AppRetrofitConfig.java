/*
 * Holds the network settings applied to every client RetrofitClient builds: base URL, three
 * timeouts, eager validation, dispatcher, application and network interceptors, cache and proxy.
 * Each setter returns this so settings can be chained in one expression. Each getter hands back
 * the stored value for RetrofitClient to read.
 */
package com.cydetec.httpservice.config;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;

/**
 * The app-wide network settings RetrofitClient applies to every client it builds
 * (RetrofitClient.initAppConfig).
 */
public class AppRetrofitConfig {

    private String baseUrl;
    /**
     * -1 marks a timeout that was never set; 0 is not negative, so it is not treated as unset.
     */
    private long connectTimeout = -1L;
    private long readTimeout = -1L;
    private long writeTimeout = -1L;
    /**
     * A Boolean rather than a boolean so that null can mean "not set", separate from an explicit
     * false.
     */
    private Boolean validateEagerly;
    private Dispatcher dispatcher;
    /**
     * Interceptors are kept in the order they were added; the list is final and only grows.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> networkInterceptors = new ArrayList<>();
    /**
     * Cache and proxy stay null until their setters are called.
     */
    private Cache cache;
    private Proxy proxy;

    public AppRetrofitConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * @param connectTimeout milliseconds; negative keeps OkHttp's default
     */
    public AppRetrofitConfig connectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * @param readTimeout milliseconds; negative keeps OkHttp's default
     */
    public AppRetrofitConfig readTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * @param writeTimeout milliseconds; negative keeps OkHttp's default
     */
    public AppRetrofitConfig writeTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public AppRetrofitConfig validateEagerly(boolean validateEagerly) {
        this.validateEagerly = validateEagerly;
        return this;
    }

    public AppRetrofitConfig dispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        return this;
    }

    public AppRetrofitConfig addInterceptor(Interceptor interceptor) {
        // A null interceptor is dropped, so the list never holds null.
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public AppRetrofitConfig addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            networkInterceptors.add(interceptor);
        }
        return this;
    }

    public AppRetrofitConfig cache(Cache cache) {
        this.cache = cache;
        return this;
    }

    public AppRetrofitConfig proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    public Cache getCache() {
        return cache;
    }

    public Proxy getProxy() {
        return proxy;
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
        // Returns the live list, so changes made through it alter this config.
        return interceptors;
    }

    public List<Interceptor> getNetworkInterceptors() {
        // Also the live list, not a copy.
        return networkInterceptors;
    }
}
