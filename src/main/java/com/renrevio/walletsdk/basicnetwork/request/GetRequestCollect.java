/*
 * GET variant of the collect request type that builds its URL from the base URL and the URL
 * parameter map and sends no body.
 */
package com.renrevio.walletsdk.basicnetwork.request;

import com.renrevio.walletsdk.basicnetwork.utils.HttpUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

import okhttp3.RequestBody;

/**
 * get请求
 */
public class GetRequestCollect extends BasicRequestCollect {
    /**
     * 请求路由
     *
     * @param baseUrl
     */
    public GetRequestCollect(String baseUrl) {
        super(baseUrl, "GET");
    }

    @Override
    public String requestUrl() {
        AppMethodBeat.i(69722);
        // Rebuilds the inherited url from baseUrl and the current urlParamsMap on each call, so
        // the latest parameters always apply.
        url = HttpUtils.createUrlFromParams(baseUrl, params.urlParamsMap);
        AppMethodBeat.o(69722);
        return url;
    }

    @Override
    public RequestBody generateRequestBody() {
        // Returning null leaves the request without a body.
        return null;
    }
}
