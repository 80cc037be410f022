/*
 * An OkHttp interceptor that forwards the request unchanged, then reads the whole response body
 * into memory and returns a copy of the response wrapping a fresh body with the same content type.
 * Bodies that are absent, empty or report a length above Integer.MAX_VALUE are returned as they
 * came.
 */
package com.cydetec.ljdataunion.network.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSource;

public class AnchorInterceptor implements Interceptor {
    public static final String CYDETEC_REFERER = "X-CYDETEC-REFERER";
    public static final String REFERER = "Referer";
    private static final String PAGE_SCHEMA = "Page-Schema";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Instances come only from createdInterceptor.
     */
    private AnchorInterceptor() {
    }

    public static AnchorInterceptor createdInterceptor() {
        return new AnchorInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request().newBuilder().build());
        ResponseBody responseBody = response.body();
        // An unknown length, reported as -1, passes both checks, so such bodies are still buffered
        // in full.
        if (responseBody == null || responseBody.contentLength() == 0) {
            return response;
        }

        if (responseBody.contentLength() > Integer.MAX_VALUE) {
            return response;
        }

        BufferedSource bufferedSource = null;
        try {
            bufferedSource = responseBody.source();
            // Requesting Long.MAX_VALUE bytes makes the source buffer the entire stream before the
            // copy is built.
            bufferedSource.request(Long.MAX_VALUE);
            Buffer buffer = bufferedSource.getBuffer();

            MediaType contentType = responseBody.contentType();
            ResponseBody body = ResponseBody.create(contentType, buffer.size(), buffer.clone());
            return response.newBuilder().body(body).build();
        } finally {
            // The original source is closed whether or not rebuilding succeeds; the returned
            // response carries only the new body.
            Util.closeQuietly(bufferedSource);
        }
    }
}
