package com.lansaren.android.network.interceptor;

import com.lansaren.android.log.RsLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs requests and responses to the network log through OkHttp's logging interceptor. URL
 * filters choose which calls are logged: when the include list is not empty only URLs containing
 * one of its entries are logged, and URLs containing an entry of the exclude list never are.
 */
public final class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final okhttp3.logging.HttpLoggingInterceptor delegate =
            new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    RsLog.logNetwork(message);
                }
            });
    private List<String> includes = new ArrayList<>();
    private List<String> excludes = new ArrayList<>();

    private HttpLoggingInterceptor() {
        delegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
    }

    public static HttpLoggingInterceptor create() {
        return new HttpLoggingInterceptor();
    }

    public HttpLoggingInterceptor setFilters(List<String> includes, List<String> excludes) {
        this.includes = includes == null ? new ArrayList<String>() : includes;
        this.excludes = excludes == null ? new ArrayList<String>() : excludes;
        return this;
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        delegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!shouldLog(request.url().toString())) {
            return chain.proceed(request);
        }
        return delegate.intercept(chain);
    }

    private boolean shouldLog(String url) {
        for (String exclude : excludes) {
            if (url.contains(exclude)) {
                return false;
            }
        }
        if (includes.isEmpty()) {
            return true;
        }
        for (String include : includes) {
            if (url.contains(include)) {
                return true;
            }
        }
        return false;
    }
}
