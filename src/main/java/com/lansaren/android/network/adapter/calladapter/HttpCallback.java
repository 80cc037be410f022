package com.lansaren.android.network.adapter.calladapter;

import java.io.IOException;

import retrofit2.Response;

/**
 * Exactly one of these methods is called for each enqueued {@link HttpCall}:
 * 2xx goes to success (the body may be null, e.g. for 204), 3xx to redirect, 401 to
 * unauthenticated, other 4xx to clientError, 5xx to serverError, an IOException to networkError
 * and anything else to unexpectedError.
 */
public interface HttpCallback<T> {

    void success(Response<T> response, HttpCall<T> call);

    void redirect(Response<T> response, HttpCall<T> call);

    void unauthenticated(Response<T> response, HttpCall<T> call);

    void clientError(Response<T> response, HttpCall<T> call);

    void serverError(Response<T> response, HttpCall<T> call);

    void networkError(IOException e, HttpCall<T> call);

    void unexpectedError(Throwable t, HttpCall<T> call);
}
