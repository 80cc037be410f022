/*
 * Intercepts OkHttp calls and builds log lines for each request and response, at a level set by
 * the shared static mLevel. intercept checks the level first. At NONE the call passes straight
 * through. Otherwise logRequest reads the outgoing request, the call proceeds while its time is
 * measured, and logResponse reads the reply. A body is read only when isPrintable accepts its
 * media type, and body text goes through showLogCompletion, which cuts it into pieces of at most
 * 3000 characters.
 */
package com.renrevio.walletsdk.basicnetwork.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;

public class LogInterceptor implements Interceptor {

    /**
     * Compared with == in logRequest and logResponse. Header reads headers only, BODY reads bodies
     * only, All reads both, and NONE skips both.
     */
    public enum LogLevel {
        NONE, /* no logs */
        Header, /* log headers */
        BODY, /* log body */
        All;/* log headers and body */
    }

    /**
     * Static, so setLevel on any instance changes the level for every LogInterceptor in the
     * process.
     */
    public static LogLevel mLevel = LogLevel.All;
    private  String TAG="BKJFNetWork";

    /**
     * Accepts a type of text, or a subtype containing form-urlencoded, json, xml or html. For
     * example, application/json has subtype json and gives true, image/png gives false, and a null
     * type gives false.
     */
    private boolean isPrintable(MediaType mediaType) {
        if (mediaType == null) return false;
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        if (mediaType.subtype() != null) {
            if (mediaType.subtype().contains("x-www-form-urlencoded")
                    || mediaType.subtype().contains("json")
                    || mediaType.subtype().contains("xml")
                    || mediaType.subtype().contains("html")
                    ) {
                return true;
            }
        }
        return false;
    }

    private void logRequest(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        // Falls back to HTTP/1.1 when the chain has no connection, which is the case OkHttp gives
        // application interceptors.
        Protocol protocol = Protocol.HTTP_1_1;
        if (chain.connection() != null && chain.connection().protocol() != null) {
            protocol = chain.connection().protocol();
        }
        String logString = "╟" + request.method() + "  " + request.url() + "  " + protocol;
        Headers headers = request.headers();
        if (mLevel == LogLevel.Header || mLevel == LogLevel.All) {
            if (requestBody != null) {
                String contentType = "╟Content-Type :" + requestBody.contentType();
                String contentLength = "╟Content-Length :" + requestBody.contentLength();

            }
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                logString = "╟" + name + ":" + value;

            }
        }
        if (mLevel == LogLevel.BODY || mLevel == LogLevel.All) {
            // A body is read only when its type is printable, so binary uploads are never copied
            // into a buffer.
            if (requestBody != null && isPrintable(requestBody.contentType())) {
                printBody(request);
            }
        }
    }

    private Response logResponse(Response response) throws IOException {
        Response.Builder builder = response.newBuilder();
        Response clone = builder.build();
        ResponseBody responseBody = clone.body();
        Headers headers = clone.headers();
        String logString = "╟" + clone.code() + "  " + clone.message() + "  " + clone.request().url();

        if (mLevel == LogLevel.Header || mLevel == LogLevel.All) {
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                logString = "╟" + name + ":" + value;
            }

        }
        if (mLevel == LogLevel.BODY || mLevel == LogLevel.All) {
        // hasBody looks at the request method, status code and headers, so HEAD or 204 replies
        // skip this branch.
        if (HttpHeaders.hasBody(clone)) {
                if (responseBody == null) return response;
                if (isPrintable(clone.body().contentType())) {
                    // bytes() reads the body stream, which can be read only once. The body is
                    // therefore rebuilt below from the same bytes, and the rebuilt response is
                    // returned. The text is decoded as UTF-8 whatever charset the header names.
                    byte[] responseBytes = clone.body().bytes();
                    String bodyString = new String(responseBytes, Charset.forName("UTF-8"));
                    logString = "╟" + bodyString;
                    showLogCompletion(logString, 3000);
                    ResponseBody body = ResponseBody.create(responseBody.contentType(), responseBytes);
                    return response.newBuilder().body(body).build();
                }
            }
        }
        return response;
    }

    private void printBody(Request request) throws IOException {
        RequestBody requestBody = request.newBuilder().build().body();
        if (requestBody == null) return;
        Buffer requestBuffer = new Buffer();
        requestBody.writeTo(requestBuffer);
        String params = requestBuffer.readString(Charset.forName("UTF-8"));
        showLogCompletion(params, 3000);
    }

    /**
     * Splits body into maxLog pieces by recursion. With maxLog 3000, a 7000-character body gives a
     * 3000 piece and then recurses on the remaining 4000, which gives 3000 and a 1000 tail. A
     * 5000-character body gives 3000 and a 2000 tail with no recursion.
     */
    private void showLogCompletion(String body, int maxLog) {
        if (body.length() > maxLog) {
            String sub = body.substring(0, maxLog);
            String logString = "╟" + sub;
            if ((body.length() - maxLog) > maxLog) {
                showLogCompletion(body.substring(maxLog, body.length()), maxLog);
            } else {
                logString = "╟" + body.substring(maxLog, body.length());
            }
        } else {
            String logString = "╟" + body;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // An IOException is printed and then rethrown, so the caller still sees the failure.
        if (mLevel == LogLevel.NONE){
            try {
                return chain.proceed(request);
            } catch ( IOException e ) {
                e.printStackTrace();
                throw e;
            }
        }
        logRequest(chain);

        // Wall-clock time around proceed only. It covers the rest of the chain but not the request
        // and response reading done here.
        long t1 = System.currentTimeMillis();
        Response originalResponse = chain.proceed(request);
        long t2 = System.currentTimeMillis();
        long tookMs = t2 - t1;
        String took = "╟" + request.url() + "   耗时：" + tookMs + "ms";

        return logResponse(originalResponse);
    }

    public void setLevel(LogLevel level) {
        mLevel = level;
    }

    public void setLogTag(String tag){
        TAG=tag;
    }
}
