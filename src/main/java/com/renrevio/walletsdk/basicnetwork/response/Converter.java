package com.renrevio.walletsdk.basicnetwork.response;

/**
 * Turns a raw OkHttp response into the body type a callback expects.
 */
public interface Converter<T> {

    /**
     * Failures are thrown unchecked; the call reports them as errors.
     */
    T convert(okhttp3.Response response);
}
