/*
 * Creates a fresh OkHttp request builder preloaded with the given headers in insertion order; a
 * null or empty header set yields a builder with no headers.
 */
package com.renrevio.walletsdk.basicnetwork.header;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * Turns the wallet's HttpHeaders into an OkHttp request builder.
 */
public class HeaderBuilder {

    public static Request.Builder appendHeaders(HttpHeaders headers) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers == null || headers.headersMap.isEmpty()) {
            return requestBuilder;
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        // If OkHttp rejects a name or value, the loop stops there and only the headers added
        // before it are applied.
        try {
            for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestBuilder.headers(headerBuilder.build());
        return requestBuilder;
    }
}
