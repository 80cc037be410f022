package com.cydetec.httpservice.adapter.callAdapter;

import java.io.IOException;

import retrofit2.Response;

/**
 * Result of an HttpCall, one method per kind of outcome.
 */
public interface HttpCallback<T> {

    /**
     * 2xx with a body.
     */
    void success(Response<T> response, HttpCall<T> call);

    /**
     * 204, 205, or 2xx without a body.
     */
    void noContent(Response<T> response, HttpCall<T> call);

    /**
     * 401.
     */
    void unauthenticated(Response<T> response, HttpCall<T> call);

    /**
     * Other 4xx.
     */
    void clientError(Response<T> response, HttpCall<T> call);

    /**
     * 5xx.
     */
    void serverError(Response<T> response, HttpCall<T> call);

    /**
     * The request failed on the network.
     */
    void networkError(IOException e, HttpCall<T> call);

    /**
     * Any other failure, including unexpected status codes.
     */
    void unexpectedError(Throwable t, HttpCall<T> call);
}
