/*
 * GET request that builds its URL from the base URL and the URL parameter map and sends no body.
 */
package com.renrevio.walletsdk.basicnetwork.request;

import com.renrevio.walletsdk.basicnetwork.utils.HttpUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

import okhttp3.RequestBody;

/**
 * GET请求
 */
public class GetRequest extends BasicRequest {

    public GetRequest(String baseUrl) {
        super(baseUrl, "GET");
    }

    @Override
    public String requestUrl() {
        AppMethodBeat.i(87446);
        // Rebuilds and overwrites the inherited url on each call, so parameters added later show
        // up on the next call.
        url = HttpUtils.createUrlFromParams(baseUrl, params.urlParamsMap);
        AppMethodBeat.o(87446);
        return url;
    }

    @Override
    public RequestBody generateRequestBody() {
        // Null means no body.
        return null;
    }


}
