/*
 * Immutable pair of a converted body and the OkHttp response it came from; code, message and
 * success status are read from the raw response.
 */
package com.renrevio.walletsdk.basicnetwork.response;

/**
 * A converted body together with the raw OkHttp response it came from.
 */
public final class Response<T> {

    private final okhttp3.Response rawResponse;
    private final T body;

    private Response(okhttp3.Response rawResponse, T body) {
        this.rawResponse = rawResponse;
        this.body = body;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        // The raw response is required because code and message read from it; the body may be
        // null.
        if (rawResponse == null) throw new NullPointerException("rawResponse == null");
        return new Response<>(rawResponse, body);
    }

    public okhttp3.Response raw() {
        return rawResponse;
    }

    public int code() {
        return rawResponse.code();
    }

    public String message() {
        return rawResponse.message();
    }

    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    public T body() {
        return body;
    }
}
