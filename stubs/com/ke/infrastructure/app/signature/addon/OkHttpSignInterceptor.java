/*
 * Stand-in for the request-signing SDK's OkHttp interceptor (com.ke.infrastructure.app.signature),
 * which no registry serves. The signing scheme belongs to the gateway, which is not here: this
 * stand-in passes requests through unsigned.
 */
package com.ke.infrastructure.app.signature.addon;

import com.ke.infrastructure.app.signature.Credential;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class OkHttpSignInterceptor implements Interceptor {

    private final Credential credential;

    public OkHttpSignInterceptor(Credential credential) {
        this.credential = credential;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
