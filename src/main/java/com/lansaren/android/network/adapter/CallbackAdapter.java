package com.lansaren.android.network.adapter;

import androidx.annotation.Nullable;

import com.lansaren.android.network.adapter.calladapter.HttpCall;
import com.lansaren.android.network.adapter.calladapter.HttpCallback;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Funnels every outcome of an {@link HttpCall} into one hook, onComplete(result, response,
 * throwable). A 2xx response passes its body (null for an empty body) and no throwable; any other
 * status passes a null result, the response and an {@link HttpException}; a failure without a
 * response passes only the throwable.
 * <p>
 * The hook is known under three names: onComplete calls onResponse, which calls onResult.
 * Subclasses override whichever one they use.
 */
public abstract class CallbackAdapter<T> implements HttpCallback<T> {

    public void onComplete(@Nullable T result, @Nullable Response<T> response, @Nullable Throwable throwable) {
        onResponse(result, response, throwable);
    }

    public void onResponse(@Nullable T result, @Nullable Response<T> response, @Nullable Throwable throwable) {
        onResult(result, response, throwable);
    }

    public void onResult(@Nullable T result, @Nullable Response<T> response, @Nullable Throwable throwable) {
    }

    @Override
    public void success(Response<T> response, HttpCall<T> call) {
        onComplete(response.body(), response, null);
    }

    @Override
    public void redirect(Response<T> response, HttpCall<T> call) {
        onComplete(null, response, new HttpException(response));
    }

    @Override
    public void unauthenticated(Response<T> response, HttpCall<T> call) {
        onComplete(null, response, new HttpException(response));
    }

    @Override
    public void clientError(Response<T> response, HttpCall<T> call) {
        onComplete(null, response, new HttpException(response));
    }

    @Override
    public void serverError(Response<T> response, HttpCall<T> call) {
        onComplete(null, response, new HttpException(response));
    }

    @Override
    public void networkError(IOException e, HttpCall<T> call) {
        onComplete(null, null, e);
    }

    @Override
    public void unexpectedError(Throwable t, HttpCall<T> call) {
        onComplete(null, null, t);
    }
}
