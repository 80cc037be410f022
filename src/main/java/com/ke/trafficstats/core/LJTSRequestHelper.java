/*
 * Computes the size of an OkHttp request and packs its URL, method, start time, one selected
 * header and that size into an LJTSRequestBean. buildRequestBean adds the header byte count to a
 * body length. The body length is either a value passed in through setBodyLength or is measured by
 * writing the body into an in-memory buffer. During measurement openEncodingStream picks a decoder
 * from the Content-Encoding header, so the buffer ends up holding decoded bytes. For gzip, the
 * decoding runs on a pooled background thread that is fed through a pipe. The bodyBuffer field is
 * shared state: it is replaced on each openEncodingStream call and is read only after the writing
 * stream is closed.
 */
package com.ke.trafficstats.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ke.trafficstats.bean.LJTSBodyBean;
import com.ke.trafficstats.bean.LJTSRequestBean;
import com.ke.trafficstats.util.LJTSLog;
import com.ke.trafficstats.util.LJTSStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterOutputStream;

import okhttp3.Request;

import okio.BufferedSink;
import okio.Okio;

/**
 * <p/>
 * HttpRequest数据转化处理器
 */
public class LJTSRequestHelper {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Replaced by each openEncodingStream call; it holds the decoded body bytes once the stream
     * returned from there has been closed.
     */
    public ByteArrayOutputStream bodyBuffer;  // body数据缓存流

    public Request request;    // HttpRequest

    public long timestamp; // 请求的开始时间点

    /**
     * A positive value, set through setBodyLength, is used as-is by buildRequestBean and no
     * measurement happens; 0 or less means the body is measured.
     */
    public long bodyLength = 0L;   // body数据大小

    public LJTSRequestHelper(long timestamp, @NonNull Request request) {
        this.timestamp = timestamp;
        this.request = request;
    }

    public static LJTSRequestHelper newInstance(long timestamp, @NonNull Request request) {
        return new LJTSRequestHelper(timestamp, request);
    }

    /**
     * Passes each write straight through and adds the number of bytes written to count: the
     * single-byte write adds 1, and the array writes add their length.
     */
    public static class CountingOutputStream extends FilterOutputStream {
        public long count;

        public CountingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            count++;
        }

        @Override
        public void write(@NonNull byte[] buffer) throws IOException {
            write(buffer, 0, buffer.length);
        }

        @Override
        public void write(@NonNull byte[] buffer, int offset, int length) throws IOException {
            // Sends the whole slice in one call instead of FilterOutputStream's default
            // byte-by-byte loop, and counts it once.
            out.write(buffer, offset, length);
            count += length;
        }

    }

    // 计算body数据大小
    public int measureBodySize() {
        // Measures the decoded size. The body is written through the decoder chosen by
        // openEncodingStream, and the result is the size of bodyBuffer, not the
        // CountingOutputStream count. Any failure yields 0.
        if (!hasBody()) {
            return 0;
        }
        OutputStream encodingLengthStream;
        try {
            encodingLengthStream = openEncodingStream(request.header("Content-Encoding"));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // Closing this sink in finally also closes the counting and decoding streams; for gzip
        // that waits for the background gunzip to finish, so bodyBuffer is complete before its
        // size is read.
        BufferedSink gzippedCountingSink = Okio.buffer(Okio.sink(encodingLengthStream));
        try {
            request.body().writeTo(gzippedCountingSink);
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        } finally {
            try {
                gzippedCountingSink.close();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        // Example: a gzip body of 80 bytes as sent and 300 bytes once decoded gives 300.
        return bodyBuffer.size();
    }

    /**
     * Exposes a gzip decoder as an OutputStream. Bytes written here go into a PipedOutputStream,
     * and a task on EXECUTOR reads the connected PipedInputStream through GZIPInputStream and
     * writes the inflated bytes to the target stream. The writer and reader must be different
     * threads, because piped streams block when the pipe buffer fills or empties.
     */
    public static class GunzippingOutputStream extends FilterOutputStream {
        public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

        public static void pipe(InputStream in, OutputStream out, byte[] buf) throws IOException {
            copyStream(in, out, buf);
        }

        public static void copyStream(InputStream input, OutputStream output, byte[] buf)
                throws IOException {
            int readLen;
            while ((readLen = input.read(buf)) != -1) {
                output.write(buf, 0, readLen);
            }
        }

        public static GunzippingOutputStream createGunzipping(OutputStream out) throws IOException {
            PipedInputStream pigOut = new PipedInputStream();
            PipedOutputStream gzippedOut = new PipedOutputStream(pigOut);

            // The reader task is started before any byte is written, so writes into the pipe
            // always have a consumer.
            Future<Void> gunzippingFuture = EXECUTOR.submit(new GunzippingCallable(pigOut, out));
            return new GunzippingOutputStream(gzippedOut, gunzippingFuture);
        }

        public final Future<Void> future;

        public GunzippingOutputStream(OutputStream out, Future<Void> future) {
            super(out);
            this.future = future;
        }

        @Override
        public void close() throws IOException {
            // Closing the pipe ends the reader's input, and waiting on the future then ensures the
            // target stream is fully written and closed. If closing fails, the task is still
            // awaited before the original error is rethrown, and any IOException from the task is
            // dropped.
            try {
                super.close();
            } catch (Throwable t) {
                try {
                    awaitResult(future);
                } catch (IOException ignored) {
                }
                throw t;
            }
            awaitResult(future);
        }

        /**
         * Blocks until the task ends: an interrupt is ignored and get is retried, and a task
         * failure is unwrapped so that an IOException cause is rethrown as itself.
         */
        public static <T> T awaitResult(Future<T> future) throws IOException {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException ignored) {
                } catch (ExecutionException e) {
                    Throwable t = e.getCause();
                    LJTrafficUtils.propagateIfInstanceOf(t, IOException.class);
                    LJTrafficUtils.propagate(t);
                }
            }
        }

        public static class GunzippingCallable implements Callable<Void> {
            public final InputStream in;

            public final OutputStream out;

            public GunzippingCallable(InputStream in, OutputStream out) {
                this.in = in;
                this.out = out;
            }

            @Override
            public Void call() throws IOException {
                // If the GZIPInputStream constructor fails, for example on a missing gzip header,
                // gzin stays null and the raw pipe input is closed instead; the target stream is
                // closed in either case.
                GZIPInputStream gzin = null;
                try {
                    gzin = new GZIPInputStream(in);
                    pipe(gzin, out, new byte[1024]);
                } finally {
                    if (gzin != null) {
                        gzin.close();
                    } else {
                        in.close();
                    }
                    out.close();
                }
                return null;
            }
        }
    }

    public OutputStream openEncodingStream(@Nullable String encoding) throws IOException {
        ByteArrayOutputStream byteCount = new ByteArrayOutputStream();
        OutputStream encodingLengthStream;
        // Matching is exact and case-sensitive: only "gzip" and "deflate" select a decoder, while
        // null or any other value such as "br" stores the bytes unchanged.
        if ("gzip".equals(encoding)) {
            encodingLengthStream = GunzippingOutputStream.createGunzipping(byteCount);
        } else if ("deflate".equals(encoding)) {
            encodingLengthStream = new InflaterOutputStream(byteCount);
        } else {
            encodingLengthStream = byteCount;
        }
        // The returned stream counts bytes before decoding, while bodyBuffer receives them after
        // decoding.
        CountingOutputStream countingStream = new CountingOutputStream(encodingLengthStream);
        bodyBuffer = byteCount;
        return countingStream;
    }

    public LJTSRequestBean buildRequestBean() {
        if (request == null) {
            return null;
        }
        LJTSRequestBean requestBean = new LJTSRequestBean();
        requestBean.url = request.url().toString();
        requestBean.method = request.method();
        requestBean.timestamp = timestamp;
        // Example: headers of 120 bytes and a measured body of 300 bytes give a length of 420; a
        // request without a body gets the header size alone.
        long headerLength = headerLength();
        requestBean.header = headers();
        long bodyLen = 0L;
        if (hasBody()) {
            requestBean.body = new LJTSBodyBean();
            // 计算body数据大小
            requestBean.body.length = bodyLength > 0 ? bodyLength : measureBodySize();
            bodyLen = requestBean.body.length;
        }
        requestBean.length = headerLength + bodyLen;
        return requestBean;
    }

    public boolean hasBody() {
        return request.body() != null;
    }

    public long headerByteCount() {
        // Fallback header size: sums LJTSStringUtils.length of the keys and values in the
        // headers() map, which holds at most the x-req-id entry, so other headers are not counted
        // here. An error is logged and the partial sum is returned.
        long headerByteCount = 0L;
        try {
            Map<String, String> headers = headers();
            if (headers == null) {
                return headerByteCount;
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerByteCount += LJTSStringUtils.length(entry.getKey());
                headerByteCount += LJTSStringUtils.length(entry.getValue());
            }
        } catch (Throwable t) {
            LJTSLog.i("headerByteCount >>" + t.toString());
        }
        return headerByteCount;
    }

    public long headerLength() {
        try {
            // OkHttp's own byte count of the full header set is preferred; if it throws, the
            // estimate from headerByteCount is used.
            return request.headers().byteCount();
        } catch (Throwable t) {
            // 捕获异常上报的异常
        }
        return headerByteCount();
    }

    public Map<String, String> headers() {
        // Returns null when there are no headers. Otherwise it returns a map holding only the
        // first header named exactly "x-req-id" (case-sensitive), or an empty map if no header
        // matches.
        int headerCount = request.headers().size();
        if (headerCount <= 0) {
            return null;
        }
        Map<String, String> headers = new HashMap<>(headerCount);
        for (int i = 0; i < headerCount; i++) {
            String key = request.headers().name(i);
            if ("x-req-id".equals(key)) { // 只拿x-req-id的
                String value = request.headers().value(i);
                headers.put(key, value);
                break;
            }
        }
        return headers;
    }

    /**
     * Lets the caller supply an already known body size, so buildRequestBean skips measuring.
     */
    public void setBodyLength(long length) {
        this.bodyLength = length;
    }

}
