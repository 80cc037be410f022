package com.cydetec.ljdataunion.network.adapter;

import retrofit2.Response;

/** A non-2xx (or 204/205) answer of an Observable service call, with the response it came in. */
public class RetrofitHttpException extends RuntimeException {
    private final transient Response<?> response;

    public RetrofitHttpException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.response = response;
    }

    public Response<?> response() {
        return response;
    }
}
