/*
 * Wraps a response body so that reading it reports cumulative bytes read, the total length and
 * completion to a ProgressListener under a tag. source() lazily builds one buffered counting
 * source over the wrapped body's source and returns that same instance on later calls. contentType
 * and contentLength delegate to the wrapped body.
 */
package com.cydetec.httpservice.interceptor.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * <pre>
 *     desc: 带进度条的body
 * </pre>
 */

public class ProgressResponseBody extends ResponseBody {

    //实际的待包装响应体
    private final ResponseBody responseBody;
    //进度回调接口
    private final ProgressListener progressListener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;
    //标记是哪个接口
    private final String tag;


    public ProgressResponseBody(String tag, ResponseBody responseBody, ProgressListener progressListener) {
        this.tag = tag;
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    /**
     * 重写调用实际的响应体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /**
     * 重写调用实际的响应体的contentLength
     *
     * @return contentLength
     */
    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    /**
     * 重写进行包装source
     *
     * @return BufferedSource
     */
    @Override
    public BufferedSource source() {
        // Built once so that every caller shares one buffer and one running count; wrapping again
        // would restart the count and skip bytes already buffered.
        if (bufferedSource == null) {
            //包装
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * 读取，回调进度接口
     *
     * @param source Source
     * @return Source
     */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节数
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // A 1500-byte body read as 1024, then 476, then -1 reports (1024, 1500, false),
                // (1500, 1500, false), (1500, 1500, true); done is set on exhaustion, not on
                // reaching the total.
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // contentLength() can be -1 when the length is unknown.
                progressListener.onProgress(tag, totalBytesRead, contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
