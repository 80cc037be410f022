/*
 * Gives Retrofit an adapter that wraps the Call of each service method declared to return
 * HttpCall<T> in an HttpCallImpl. enqueue posts the delegate's result to a main-thread Handler,
 * runs the optional response hook there, and then calls one HttpCallback method chosen by status
 * code or failure type. execute runs on the caller's thread; it calls the hook but does no
 * sorting. Every call adapted by one factory shares that factory's hook and executor.
 */
package com.cydetec.httpservice.adapter.callAdapter;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit call adapter for service methods returning HttpCall&lt;T&gt;. Results are delivered
 * on the main thread; an optional Callback sees every raw response first.
 */
public final class HttpCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Sees every response an HttpCall receives, before its HttpCallback.
     */
    public interface Callback {
        /**
         * For enqueued calls this runs on the main thread, and for execute on the caller's thread.
         * Failures without a response never reach it.
         */
        void onResponse(Response response);
    }

    private final Callback mCallback;
    /**
     * A single Handler on the main looper, created with the factory and shared by every call it
     * adapts.
     */
    private final Executor mCallbackExecutor = new MainThreadExecutor();

    private HttpCallAdapterFactory(Callback callback) {
        mCallback = callback;
    }

    public static HttpCallAdapterFactory create() {
        return new HttpCallAdapterFactory(null);
    }

    public static HttpCallAdapterFactory create(Callback callback) {
        return new HttpCallAdapterFactory(callback);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit to try the next registered factory for any other return
        // type.
        if (getRawType(returnType) != HttpCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            // A raw HttpCall has no type argument from which to learn the body type, so the lookup
            // of this adapter fails.
            throw new IllegalStateException("HttpCall must have generic type (e.g., HttpCall<ResponseBody>)");
        }
        // For HttpCall<? extends Foo>, the upper bound Foo is the type the converter parses the
        // body into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, HttpCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public HttpCall<?> adapt(Call<Object> call) {
                return new HttpCallImpl<>(call, mCallbackExecutor, mCallback);
            }
        };
    }

    static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }

    static final class HttpCallImpl<T> implements HttpCall<T> {
        private final Call<T> delegate;
        private final Executor callbackExecutor;
        private final Callback responseHook;

        HttpCallImpl(Call<T> delegate, Executor callbackExecutor, Callback responseHook) {
            this.delegate = delegate;
            this.callbackExecutor = callbackExecutor;
            this.responseHook = responseHook;
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public void enqueue(final HttpCallback<T> callback) {
            delegate.enqueue(new retrofit2.Callback<T>() {
                @Override
                public void onResponse(Call<T> call, final Response<T> response) {
                    // Delivery moves from OkHttp's thread onto the main thread, so the callbacks
                    // may touch views.
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The hook sees the response before the callback, on the same
                            // main-thread run.
                            if (responseHook != null) {
                                responseHook.onResponse(response);
                            }
                            // Example: 200 with a body goes to success, 204 to noContent, 401 to
                            // unauthenticated (checked before the general 4xx case), 404 to
                            // clientError, 503 to serverError, and any other code, such as a 3xx,
                            // to unexpectedError.
                            int code = response.code();
                            if (code >= 200 && code < 300) {
                                // A 2xx with a null body also counts as no content, so success is
                                // only reached with a non-null body.
                                if (code == 204 || code == 205 || response.body() == null) {
                                    callback.noContent(response, HttpCallImpl.this);
                                } else {
                                    callback.success(response, HttpCallImpl.this);
                                }
                            } else if (code == 401) {
                                callback.unauthenticated(response, HttpCallImpl.this);
                            } else if (code >= 400 && code < 500) {
                                callback.clientError(response, HttpCallImpl.this);
                            } else if (code >= 500 && code < 600) {
                                callback.serverError(response, HttpCallImpl.this);
                            } else {
                                callback.unexpectedError(new RuntimeException("Unexpected response " + response),
                                        HttpCallImpl.this);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> call, final Throwable t) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // I/O failures go to networkError, and any other throwable goes to
                            // unexpectedError.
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
            // Blocks the calling thread until the response arrives. The status-code sorting does
            // not apply here, so the caller must check the code.
            Response<T> response = delegate.execute();
            if (responseHook != null) {
                responseHook.onResponse(response);
            }
            return response;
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

        @Override
        public HttpCall<T> clone() {
            // The clone wraps a fresh clone of the delegate, so a call that was already executed
            // can be sent again with the same hook and executor.
            return new HttpCallImpl<>(delegate.clone(), callbackExecutor, responseHook);
        }
    }
}
