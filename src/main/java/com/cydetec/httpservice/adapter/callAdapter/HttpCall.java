package com.cydetec.httpservice.adapter.callAdapter;

import java.io.IOException;

import okhttp3.Request;

import retrofit2.Response;

/**
 * A Retrofit call whose asynchronous result is sorted by status code into the HttpCallback
 * methods, delivered on the main thread. Service methods return it through
 * HttpCallAdapterFactory.
 */
public interface HttpCall<T> extends Cloneable {

    void cancel();

    void enqueue(HttpCallback<T> callback);

    Response<T> execute() throws IOException;

    boolean isCanceled();

    boolean isExecuted();

    Request request();

    HttpCall<T> clone();
}
