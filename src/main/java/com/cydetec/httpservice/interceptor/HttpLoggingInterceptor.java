/*
 * Intercepts each OkHttp call: it writes request lines before passing the call down the chain and
 * response lines after, all through log at debug level. What gets printed depends on both the
 * level and the two flags. With either flag off, that side is skipped but the call still goes
 * ahead. Bodies are read into okio buffers so the request is still sent and the response still
 * reaches the caller after logging.
 */
package com.cydetec.httpservice.interceptor;

import android.util.Log;

import com.cydetec.httpservice.HttpService;
import com.cydetec.httpservice.utils.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs requests and responses to logcat under HttpService.getHttpTAG(). Level NONE logs
 * nothing, BASIC the request and status lines, HEADERS adds headers, BODY adds plain-text
 * bodies. The two flags of createLoggingInterceptor switch request and response logging.
 */
public final class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    private final boolean logRequest;
    private final boolean logResponse;
    /**
     * Volatile so that a setLevel on one thread is seen by calls already running on other threads.
     */
    private volatile Level level = Level.NONE;

    private HttpLoggingInterceptor(boolean logRequest, boolean logResponse) {
        this.logRequest = logRequest;
        this.logResponse = logResponse;
    }

    /**
     * Request and response logging follow HttpService.loggable() and enableResponseLog().
     */
    public static HttpLoggingInterceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor(HttpService.loggable(), HttpService.enableResponseLog());
    }

    public static HttpLoggingInterceptor createLoggingInterceptor(boolean logRequest, boolean logResponse) {
        return new HttpLoggingInterceptor(logRequest, logResponse);
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    private static void log(String message) {
        Log.d(HttpService.getHttpTAG(), message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once into a local so a concurrent setLevel cannot change the level partway through
        // one call.
        Level level = this.level;
        Request request = chain.request();
        // There is nothing to log, so the request goes on untouched and no timing is taken.
        if (level == Level.NONE || (!logRequest && !logResponse)) {
            return chain.proceed(request);
        }
        boolean logBody = level == Level.BODY;
        // BODY implies HEADERS, so whenever logBody is true, logHeaders is true too.
        boolean logHeaders = logBody || level == Level.HEADERS;

        if (logRequest) {
            RequestBody requestBody = request.body();
            StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
            // contentLength is -1 when unknown, and then the size is left out of the line.
            if (requestBody != null && requestBody.contentLength() >= 0) {
                sb.append(" (").append(requestBody.contentLength()).append("-byte body)");
            }
            log(sb.toString());
            if (logHeaders) {
                logHeaders(request.headers());
                if (logBody && requestBody != null) {
                    Buffer buffer = new Buffer();
                    // Copies the body into a separate buffer for printing; proceed sends the
                    // request itself afterwards.
                    requestBody.writeTo(buffer);
                    Charset charset = charsetOf(requestBody.contentType());
                    if (Util.isPlaintext(buffer)) {
                        log(buffer.readString(charset));
                    } else {
                        log("(binary " + requestBody.contentLength() + "-byte body omitted)");
                    }
                }
                log("--> END " + request.method());
            }
        }

        // The timing wraps proceed, so it covers later interceptors and the network round trip.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (logResponse) {
                log("<-- HTTP FAILED: " + e);
            }
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
        if (!logResponse) {
            return response;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        // An empty message is dropped along with its space, giving for example "<-- 200 OK <url>
        // (35ms)" or "<-- 200 <url> (35ms)".
        log("<-- " + response.code() + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' ' + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
            ResponseBody responseBody = response.body();
            if (logBody && responseBody != null) {
                BufferedSource source = responseBody.source();
                // Loads the whole body into the source's buffer before checking it.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.getBuffer();
                if (Util.isPlaintext(buffer)) {
                    // Reading from a clone leaves the buffered bytes in place for the caller who
                    // reads the body later.
                    log(buffer.clone().readString(charsetOf(responseBody.contentType())));
                } else {
                    log("(binary " + buffer.size() + "-byte body omitted)");
                }
            }
            log("<-- END HTTP");
        }
        return response;
    }

    private static void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charsetOf(MediaType contentType) {
        if (contentType == null) {
            return UTF8;
        }
        // Falls back to UTF-8 when there is no content type or the content type names no charset.
        Charset charset = contentType.charset(UTF8);
        return charset != null ? charset : UTF8;
    }
}
