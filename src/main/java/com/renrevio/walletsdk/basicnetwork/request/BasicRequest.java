/*
 * Holds the state of one HTTP call and turns it into an OkHttp Request and Call. The constructor
 * seeds headers, params, the client and the retry count from the BKJFBasicNetWork singleton.
 * Fluent setters then adjust them, and generateRequest asks the subclass for the URL and body
 * before building. Both execute methods hand this request to BasicCall, and the callback form also
 * keeps the callback as the converter.
 */
package com.renrevio.walletsdk.basicnetwork.request;

import android.text.TextUtils;

import com.renrevio.walletsdk.basicnetwork.BKJFBasicNetWork;
import com.renrevio.walletsdk.basicnetwork.call.BasicCall;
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

@SuppressWarnings("unchecked")
public abstract class BasicRequest<T> {
    public String url;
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
    private Object action;

    public BasicRequest(String url, String method) {
        this.url = url;
        // baseUrl keeps the constructor URL, while url(...) later changes only url.
        this.baseUrl = url;
        this.method = method;
        String acceptLanguage = HttpHeaders.getAcceptLanguage();
        // The header is added only when a non-empty language value is available.
        if (!TextUtils.isEmpty(acceptLanguage))
            header("Accept-Language", acceptLanguage);
        if (BKJFBasicNetWork.getInstance().getCommonHeaders() != null) {
            headers.put(BKJFBasicNetWork.getInstance().getCommonHeaders());
        }
        if (BKJFBasicNetWork.getInstance().getCommonParams() != null) {
            params.put(BKJFBasicNetWork.getInstance().getCommonParams());
        }
        // The client and retry count are read once, at construction. client(...) replaces the
        // client for this request alone.
        okHttpClient = BKJFBasicNetWork.getInstance().getOkHttpClient();
        retryCount = BKJFBasicNetWork.getInstance().getRetryCount();

    }


    public BasicRequest action(Object action) {
        this.action = action;
        return this;
    }

    /**
     * OkHttp's Request.Builder.method rejects a non-null body for GET or HEAD and a null one for
     * POST, PUT or PATCH. The returned body must suit the method.
     */
    public abstract RequestBody generateRequestBody();

    /**
     * A non-empty result becomes the request URL, while null or empty falls back to url.
     */
    public abstract String requestUrl();


    public BasicRequest client(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    public BasicRequest url(String url) {
        this.url = url;
        return this;
    }

    public BasicRequest method(String method) {
        this.method = method;
        return this;
    }

    public BasicRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BasicRequest headers(HttpHeaders headers) {
        this.headers.put(headers);
        return this;
    }

    public BasicRequest header(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public BasicRequest removeHeader(String key) {
        this.headers.remove(key);
        return this;
    }

    public BasicRequest removeAllHeaders() {
        this.headers.clear();
        return this;
    }

    public BasicRequest params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return this;
    }

    public BasicRequest params(String key, String value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequest params(String key, int value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequest params(String key, float value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequest params(String key, double value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequest params(String key, long value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequest params(String key, char value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequest params(String key, boolean value, boolean... isReplace) {
        this.params.put(key, value, isReplace);
        return this;
    }

    public BasicRequest addUrlParams(String key, List<String> values) {
        this.params.putUrlParams(key, values);
        return this;
    }

    public Request generateRequest() {
        // requestBuilder is replaced on every call with the builder that HeaderBuilder makes from
        // the collected headers.
        requestBuilder = HeaderBuilder.appendHeaders(headers);
        String loadRequestUrl = requestUrl();
        if (!TextUtils.isEmpty(loadRequestUrl)) {

            requestBuilder.url(loadRequestUrl);
        } else {
            requestBuilder.url(url);
        }

        RequestBody requestBody = generateRequestBody();
        // OkHttp checks the method and body together here and throws IllegalArgumentException if
        // they do not fit.
        requestBuilder.method(method, requestBody);
        // Without a tag, the builder keeps its default tag.
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        return requestBuilder.build();
    }

    public Call generateCall(Request request) {
        return okHttpClient.newCall(request);
    }

    public void execute() {
        // Synchronous form. Any exception from BasicCall is printed and not rethrown.
        try {
            new BasicCall(this, action).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void execute(BKJFBasicNetWorkCallback<T> callback) {
        // The callback also serves as the converter, so getConverter returns null until this
        // method has run.
        this.converter = callback;
        new BasicCall(this, action).enqueue(callback);
    }

    public Converter getConverter() {
        return converter;
    }

    public int getRetryCount() {
        // Taken from the singleton in the constructor.
        return retryCount;
    }
}
