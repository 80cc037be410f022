package com.cydetec.ljdataunion.network.adapter;

import android.os.Handler;
import android.os.Looper;

import com.cydetec.httpservice.adapter.callAdapter.HttpCall;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets the data-union services return HttpCall: each call is wrapped in a LinkCallAdapter that
 * answers on the main thread (as com.cydetec.httpservice's HttpCallAdapterFactory does).
 */
public final class LinkCallAdapterFactory extends CallAdapter.Factory {
    private final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    public static LinkCallAdapterFactory created() {
        return new LinkCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != HttpCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("HttpCall must have generic type (e.g., HttpCall<ResponseBody>)");
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, HttpCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public HttpCall<?> adapt(Call<Object> call) {
                return new LinkCallAdapter<>(call, mainThreadExecutor);
            }
        };
    }

    public static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }
}
