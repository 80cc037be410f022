/*
 * Retrofit asks get about a service method's return type, and a null answer passes that type on to
 * the next factory. For a parameterized HttpCall, this factory wraps the Retrofit Call in an
 * HttpCallImpl and hands it the executor that runs callbacks. responseType tells Retrofit which
 * type to convert response bodies into. create supplies an executor that posts each callback to
 * the main looper.
 */
package com.lansaren.android.network.adapter.calladapter;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets service methods return {@link HttpCall}. Other return types are left to the next factory.
 */
public final class HttpCallAdapterFactory extends CallAdapter.Factory {

    private final Executor callbackExecutor;

    private HttpCallAdapterFactory(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    /**
     * Callbacks of enqueued calls are posted to the main thread.
     */
    public static HttpCallAdapterFactory create() {
        return new HttpCallAdapterFactory(new MainThreadExecutor());
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != HttpCall.class) {
            return null;
        }
        // A raw HttpCall names no body type to convert into, so the error is thrown as soon as
        // Retrofit looks up the method.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("HttpCall must have generic type (e.g., HttpCall<ResponseBody>)");
        }
        // For HttpCall<User> this is User, and a wildcard such as HttpCall<? extends User> also
        // yields User.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, HttpCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public HttpCall<?> adapt(Call<Object> call) {
                return new HttpCallImpl<>(call, callbackExecutor);
            }
        };
    }

    static final class MainThreadExecutor implements Executor {
        private Handler handler;

        @Override
        public synchronized void execute(Runnable r) {
            // The Handler is created under the lock by whichever thread posts first, and it always
            // targets the main looper.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(r);
        }
    }
}
