/*
 * Wraps a request body so that each chunk reaching the network sink reports progress to a
 * ProgressListener under a tag: bytes written so far, total length and a done flag. contentType
 * and contentLength delegate to the wrapped body. writeTo sends the wrapped body's output through
 * a counting ForwardingSink and then flushes it.
 */
package com.cydetec.httpservice.interceptor.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    /**
     * Passed unchanged to every callback so a listener can tell bodies apart.
     */
    private final String tag;
    //实际的待包装请求体
    private final RequestBody requestBody;
    //进度回调接口
    private final ProgressListener progressListener;

    public ProgressRequestBody(String tag, RequestBody requestBody, ProgressListener progressListener) {
        this.tag = tag;
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    /**
     * 重写调用实际的请求体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    /**
     * 重写调用实际的请求体的contentLength
     *
     * @return contentLength
     * @throws IOException 异常
     */
    @Override
    public long contentLength() throws IOException {
        // An IOException from the wrapped body is printed and -1 is returned, meaning the length
        // is unknown.
        long length = -1;
        try {
            length = requestBody.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }


    /**
     * Callbacks fire as the buffered sink emits data to the counting sink, so their granularity
     * follows buffer flushes rather than the wrapped body's write calls.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo wraps the sink it is given in a new counting sink.
        //包装完成的BufferedSink
        BufferedSink bufferedSink = Okio.buffer(sink(sink));
        /*写入*/
        requestBody.writeTo(bufferedSink);
        /*必须调用flush，否则最后一部分数据可能不会被写入*/
        bufferedSink.flush();

    }

    /**
     * 写入，回调进度接口
     *
     * @param sink Sink
     * @return Sink
     */
    private Sink sink(Sink sink) {
        // The counters live in this anonymous sink, so each writeTo call starts again from zero.
        return new ForwardingSink(sink) {
            //当前写入字节数
            long bytesWirtten = 0L;
            //总字节长度，避免多次调用contentLength()方法
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is looked up on the first write and cached. For a 1000-byte body
                // written as 600 and then 400 bytes, the callbacks are (600, 1000, false) and
                // (1000, 1000, true). When the length is -1, done is never true.
                if (contentLength == 0) {
                    //获得contentLength的值，后续不再调用
                    contentLength = contentLength();
                }
                //增加当前写入的字节数
                bytesWirtten += byteCount;
                //回调
                progressListener.onProgress(tag, bytesWirtten, contentLength, bytesWirtten == contentLength);
            }
        };
    }
}
