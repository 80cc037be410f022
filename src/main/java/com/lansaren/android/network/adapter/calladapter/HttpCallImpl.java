/*
 * enqueue registers a Retrofit Callback whose two methods each hand a Runnable to
 * callbackExecutor, and that Runnable picks one HttpCallback method by status range or exception
 * type. Each HttpCallback method receives this wrapper, not the Retrofit call, and clone builds a
 * fresh wrapper around a cloned delegate with the same executor.
 */
package com.lansaren.android.network.adapter.calladapter;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps a Retrofit call and sorts the outcome of enqueue into the HttpCallback methods. The
 * callback methods run on the callback executor; execute, cancel and the state queries pass
 * straight to the wrapped call.
 */
final class HttpCallImpl<T> implements HttpCall<T> {

    /**
     * Holds all request state: execution, cancellation and the request itself live in this call,
     * not in the wrapper.
     */
    private final Call<T> delegate;
    /**
     * Every HttpCallback method runs here; the Retrofit callback thread only hands the work off.
     */
    private final Executor callbackExecutor;

    HttpCallImpl(Call<T> delegate, Executor callbackExecutor) {
        this.delegate = delegate;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public void enqueue(final HttpCallback<T> callback) {
        delegate.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int code = response.code();
                        if (code >= 200 && code < 300) {
                            callback.success(response, HttpCallImpl.this);
                        } else if (code >= 300 && code < 400) {
                            callback.redirect(response, HttpCallImpl.this);
                        } else if (code == 401) {
                            callback.unauthenticated(response, HttpCallImpl.this);
                        } else if (code >= 400 && code < 500) {
                            callback.clientError(response, HttpCallImpl.this);
                        } else if (code >= 500 && code < 600) {
                            callback.serverError(response, HttpCallImpl.this);
                        } else {
                            callback.unexpectedError(new RuntimeException("Unexpected response " + response), HttpCallImpl.this);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<T> call, final Throwable t) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // IOException and its subclasses, such as a socket timeout, go to
                        // networkError; any other Throwable goes to unexpectedError.
                        if (t instanceof IOException) {
                            callback.networkError((IOException) t, HttpCallImpl.this);
                        } else {
                            callback.unexpectedError(t, HttpCallImpl.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    public Response<T> execute() throws IOException {
        return delegate.execute();
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override
    public Request request() {
        return delegate.request();
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override
    public HttpCall<T> clone() {
        // A Retrofit call runs only once, so a repeat needs this fresh wrapper; this instance and
        // its delegate stay as they are.
        return new HttpCallImpl<>(delegate.clone(), callbackExecutor);
    }
}
