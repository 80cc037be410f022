/*
 * Replaces each response body with a ProgressResponseBody so the given listener can follow the
 * download under an identifier. The identifier is taken from the first "progress-listener-tag"
 * query value, or from the whole URL when that parameter is missing. The tag parameter is stripped
 * before the request is sent. AppMethodBeat.i and AppMethodBeat.o bracket the method with the same
 * id.
 */
package com.cydetec.httpservice.interceptor;

import com.cydetec.httpservice.interceptor.progress.ProgressListener;
import com.cydetec.httpservice.interceptor.progress.ProgressResponseBody;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载进度获取拦截器 注意开发者调用该请求需在请求的方法中添加查询参数 "progress-listener-tag" 用于标记本次下载请求的唯一标识。
 * &#064;GET("api/v1/house/direct?default_query")
 * Call test(@Query("progress-listener-tag")String downloadIdentifier);
 */

public class DownloadProgressInterceptor implements Interceptor {

    private ProgressListener progressListener;

    public DownloadProgressInterceptor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        AppMethodBeat.i(54518);
        Request request = chain.request();
        HttpUrl httpUrl = request.url();


        String progressIdentifier = null;

        // For example, "...?default_query&progress-listener-tag=a1" gives "a1". When the tag
        // appears more than once, only the first value is used.
        List<String> progressTag = httpUrl.queryParameterValues("progress-listener-tag");
        if (progressTag != null && progressTag.size() > 0) {
            progressIdentifier = progressTag.get(0);
        } else {
            // Without a tag, the identifier is the complete URL string, including its other query
            // parameters.
            progressIdentifier = httpUrl.toString();
        }

        // Every occurrence of the tag is removed, even when the identifier was taken from the URL.
        httpUrl = httpUrl.newBuilder().removeAllQueryParameters("progress-listener-tag").build();

        final Request originRequest = request.newBuilder()
                .url(httpUrl)
                .build();
        // An IOException from proceed propagates out of intercept, and the closing AppMethodBeat.o
        // call is then skipped.
        final Response originalResponse = chain.proceed(originRequest);


        // Status and headers are kept. Only the body is swapped for the wrapper, which receives
        // the original body, the identifier and the listener.
        Response progressResponse = originalResponse.newBuilder()
                .body(new ProgressResponseBody(progressIdentifier, originalResponse.body(), progressListener))
                .build();
        AppMethodBeat.o(54518);
        return progressResponse;
    }

}
