package com.lansaren.android.network.adapter.calladapter;

import java.io.IOException;

import okhttp3.Request;
import retrofit2.Response;

/**
 * A Retrofit call whose asynchronous result is sorted by HTTP status into the methods of an
 * {@link HttpCallback}. Service interfaces return it; {@link HttpCallAdapterFactory} builds it.
 */
public interface HttpCall<T> extends Cloneable {

    void cancel();

    /**
     * Sends the request on OkHttp's dispatcher threads; the callback runs on the main thread.
     */
    void enqueue(HttpCallback<T> callback);

    /**
     * Sends the request on the calling thread and returns the raw response, whatever its status.
     */
    Response<T> execute() throws IOException;

    boolean isCanceled();

    boolean isExecuted();

    Request request();

    HttpCall<T> clone();
}
