/*
 * Replaces the outgoing request body with a ProgressRequestBody so the listener can follow the
 * upload. The identifier is read as for downloads: the first "progress-listener-tag" query value,
 * otherwise the full URL. Requests without a body pass through unchanged, tag parameter included.
 * All other requests are rebuilt with the tag removed and the same HTTP method.
 */
package com.cydetec.httpservice.interceptor;

import com.cydetec.httpservice.interceptor.progress.ProgressListener;
import com.cydetec.httpservice.interceptor.progress.ProgressRequestBody;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传进度获取拦截器
 */

public class UploadProgressInterceptor implements Interceptor {

    private ProgressListener progressListener;

    public UploadProgressInterceptor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        AppMethodBeat.i(54050);
        Request request = chain.request();

        HttpUrl httpUrl = request.url();

        // The identifier is worked out before the body check, so for bodiless requests it is
        // computed but never used.
        String progressIdentifier = null;

        List<String> progressTag = httpUrl.queryParameterValues("progress-listener-tag");
        if (progressTag != null && progressTag.size() > 0) {
            progressIdentifier = progressTag.get(0);
        } else {
            progressIdentifier = httpUrl.toString();
        }

        RequestBody requestBody = request.body();
        // A GET, for example, has no body and is sent exactly as it came, with its tag still in
        // the URL.
        if (requestBody == null) {
            Response response = chain.proceed(request);
            AppMethodBeat.o(54050);
            return response;
        }

        Request.Builder requestBuilder = request.newBuilder();
        httpUrl = httpUrl.newBuilder()
                .removeAllQueryParameters("progress-listener-tag").build();

        requestBuilder.url(httpUrl);

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(progressIdentifier, request.body(), progressListener);
        // Passing request.method() keeps the verb, for example POST or PUT, while putting the
        // wrapped body in place. The headers carry over through newBuilder.
        requestBuilder.method(request.method(), progressRequestBody);

        Request createRequest = requestBuilder.build();
        // An IOException from proceed skips the closing AppMethodBeat.o call.
        Response response = chain.proceed(createRequest);
        AppMethodBeat.o(54050);
        return response;
    }
}
