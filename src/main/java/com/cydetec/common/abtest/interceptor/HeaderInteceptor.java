/*
 * OkHttp interceptor that stamps every outgoing request with a User-Agent and a Cookie header
 * built from the current ABTestApi config, then passes the rebuilt request down the chain and
 * returns its response unchanged.
 */
package com.cydetec.common.abtest.interceptor;

import com.cydetec.common.abtest.internal.ABTestApi;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 说明 : 请求的头head
 */
public class HeaderInteceptor implements Interceptor {

    private static final String COOKIE = "Cookie";
    private static final String USER_AGENT = "User-Agent";
    private static final String UDID = "cydetec_udid";
    private static final String TOKEN = "cydetec_token";
    private static final String SSID = "cydetec_ssid";
    private static final String UUID = "cydetec_uuid";

    /**
     * Rebuilt from the config on every request, so new values apply at once; values u, t, s, i
     * give "cydetec_udid=u;cydetec_token=t;cydetec_ssid=s;cydetec_uuid=i", and a null value
     * becomes "null".
     */
    private String getCookieString() {
        AppMethodBeat.i(9887);
        String cookie = UDID + "=" + ABTestApi.getABTestConfig().getUdid() + ";"
                + TOKEN + "=" + ABTestApi.getABTestConfig().getToken() + ";"
                + SSID + "=" + ABTestApi.getABTestConfig().getSsid() + ";"
                + UUID + "=" + ABTestApi.getABTestConfig().getUuid();
        AppMethodBeat.o(9887);
        return cookie;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        AppMethodBeat.i(9865);
        Request oldRequest = chain.request();
        // addHeader appends, so a Cookie or User-Agent already on the request stays alongside
        // these.
        Request newRequest = oldRequest.newBuilder()
                .addHeader(USER_AGENT, ABTestApi.getABTestConfig().getUserAgent())
                .addHeader(COOKIE, getCookieString())
                .build();
        Response response = chain.proceed(newRequest);
        AppMethodBeat.o(9865);
        return response;
    }
}
