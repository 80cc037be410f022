/*
 * Collects the URL, method, headers, parameters, tag and client for one HTTP request, turns them
 * into an OkHttp Request, and hands itself to a BasicCallCollect to run. The constructor seeds the
 * headers with Accept-Language and the shared common headers, seeds the parameters with the shared
 * common parameters, and copies the shared client and retry count. Subclasses supply the final URL
 * and body through requestUrl and generateRequestBody, which generateRequest calls each time it
 * builds a request. execute() runs the call without a callback; execute(callback) also installs
 * the callback as the body converter.
 */
package com.renrevio.walletsdk.basicnetwork.request;

import android.text.TextUtils;

import com.renrevio.walletsdk.basicnetwork.BKJFBasicNetWorkCollect;
import com.renrevio.walletsdk.basicnetwork.call.BasicCallCollect;
import com.renrevio.walletsdk.basicnetwork.header.HeaderBuilder;
import com.renrevio.walletsdk.basicnetwork.header.HttpHeaders;
import com.renrevio.walletsdk.basicnetwork.response.BKJFBasicNetWorkCallback;
import com.renrevio.walletsdk.basicnetwork.response.Converter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base builder for one log-collect HTTP call (the BKJFBasicNetWorkCollect twin of BasicRequest).
 * Every setter returns this so calls can be chained.
 */
@SuppressWarnings("unchecked")
public abstract class BasicRequestCollect<T> {
    public String url;
    /**
     * Keeps the URL given at construction; url(String) changes only url, so baseUrl stays the
     * original.
     */
    public String baseUrl;

    public String method;
    public HttpParams params = new HttpParams();
    public HttpHeaders headers = new HttpHeaders();

    public Object tag;
    private Converter converter;

    public OkHttpClient okHttpClient;
    public Request.Builder requestBuilder;
    public MultipartBody.Builder multipartBuilder;
    public FormBody.Builder formBuilder;

    private int retryCount;
    /**
     * Opaque object passed to BasicCallCollect with this request; null unless action() was called.
     */
    private Object action;

    /**
     * Defaults are applied at construction: Accept-Language, common headers and common params,
     * plus the client and retry count from BKJFBasicNetWorkCollect. The client and retry count are read
     * once here.
     */
    public BasicRequestCollect(String url, String method) {
        this.url = url;
        this.baseUrl = url;
        this.method = method;
        String acceptLanguage = HttpHeaders.getAcceptLanguage();
        if (!TextUtils.isEmpty(acceptLanguage))
            header("Accept-Language", acceptLanguage);
        // Common headers are merged after Accept-Language, so a common Accept-Language value
        // replaces the device default.
        if (BKJFBasicNetWorkCollect.getInstance().getCommonHeaders() != null) {
            headers.put(BKJFBasicNetWorkCollect.getInstance().getCommonHeaders());
        }
        if (BKJFBasicNetWorkCollect.getInstance().getCommonParams() != null) {
            params.put(BKJFBasicNetWorkCollect.getInstance().getCommonParams());
        }
        okHttpClient = BKJFBasicNetWorkCollect.getInstance().getOkHttpClient();
        retryCount = BKJFBasicNetWorkCollect.getInstance().getRetryCount();

    }


    public BasicRequestCollect action(Object action) {
        this.action = action;
        return this;
    }

    public abstract RequestBody generateRequestBody();

    public abstract String requestUrl();


    public BasicRequestCollect client(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    public BasicRequestCollect url(String url) {
        this.url = url;
        return this;
    }

    public BasicRequestCollect method(String method) {
        this.method = method;
        return this;
    }

    public BasicRequestCollect tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BasicRequestCollect headers(HttpHeaders headers) {
        this.headers.put(headers);
        return this;
    }

    public BasicRequestCollect header(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public BasicRequestCollect removeHeader(String key) {
        this.headers.remove(key);
        return this;
    }

    public BasicRequestCollect removeAllHeaders() {
        this.headers.clear();
        return this;
    }

    /**
     * isReplace defaults to true, so without the flag a key keeps only its latest value; pass
     * false to append.
     */
    public BasicRequestCollect params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return this;
    }

    public BasicRequestCollect params(String key, String value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequestCollect params(String key, int value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequestCollect params(String key, float value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequestCollect params(String key, double value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequestCollect params(String key, long value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequestCollect params(String key, char value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequestCollect params(String key, boolean value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    /**
     * Appends every value to the key's list and never replaces existing ones.
     */
    public BasicRequestCollect addUrlParams(String key, List<String> values) {
        this.params.putUrlParams(key, values);
        return this;
    }

    public Request generateRequest() {
        // The builder is rebuilt from the current headers on every call, so it includes every
        // header change made before this call.
        requestBuilder = HeaderBuilder.appendHeaders(headers);
        String loadRequestUrl = requestUrl();
        // A non-empty requestUrl from the subclass wins; otherwise the raw url is sent as is.
        if (!TextUtils.isEmpty(loadRequestUrl)) {

            requestBuilder.url(loadRequestUrl);
        } else {
            requestBuilder.url(url);
        }

        RequestBody requestBody = generateRequestBody();
        // OkHttp refuses a body on GET or HEAD and requires one for POST and similar methods, so
        // the subclass body must fit the method or this call throws.
        requestBuilder.method(method, requestBody);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        return requestBuilder.build();
    }

    public Call generateCall(Request request) {
        return okHttpClient.newCall(request);
    }

    public void execute() {
        try {
            // Any exception while running the call is printed and swallowed, so the caller gets no
            // failure signal here.
            new BasicCallCollect(this, action).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void execute(BKJFBasicNetWorkCallback<T> callback) {
        // Stored before the call starts so getConverter returns the callback; it is null if
        // execute(callback) was never called.
        this.converter = callback;
        new BasicCallCollect(this, action).enqueue(callback);
    }

    public Converter getConverter() {
        return converter;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
