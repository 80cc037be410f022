/*
 * Wraps a five-byte plain-text body in ProgressRequestBody with a listener that ignores progress,
 * writes it into two separate buffers one after the other, and checks that both receive the full
 * text.
 */
package com.cydetec.httpservice.interceptor.progress;

import static org.junit.Assert.assertEquals;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Test;

/** The upload progress body: each write goes through to the sink it is given. */
public class ProgressRequestBodyTest {

    @Test
    public void aSecondWriteGoesToTheSecondSink() throws Exception {
        ProgressRequestBody body = new ProgressRequestBody("upload",
                RequestBody.create(MediaType.parse("text/plain"), "hello"),
                new ProgressListener() {
                    @Override
                    public void onProgress(String tag, long bytesRead, long contentLength, boolean done) { }
                });
        Buffer first = new Buffer();
        Buffer second = new Buffer();

        // A retried request writes the same body again into a new sink, so the second writeTo is
        // checked on its own buffer.
        body.writeTo(first);
        body.writeTo(second);

        assertEquals("hello", first.readUtf8());
        assertEquals("hello", second.readUtf8());
    }
}
