/*
 * Shared constants for HTTP header names, content types and body encodings, plus a check for
 * whether an OkHttp header set declares an encoded body.
 */
package com.ke.trafficstats.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.nio.charset.Charset;

import okhttp3.Headers;

public class LJTSHeaders {

    /**
     * Assigned in the static block below, so it is set before any other static member is used.
     */
    public static final Charset UTF8;

    static {
        AppMethodBeat.i(85722);
        UTF8 = Charset.forName("UTF-8");
        AppMethodBeat.o(85722);
    }

    public static final String GZIP_ENCODING = "gzip";

    public static final String DEFLATE_ENCODING = "deflate";

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String HEADER_CONTENT_LENGTH = "Content-Length";

    public static final String HEADER_USER_AGENT = "User-Agent";

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String CONTENT_TYPE_PLAIN = "text/plain";

    public static final String CONTENT_TYPE_JSON = "application/json";

    public static final String CONTENT_TYPE_TJSON = "text/json";

    public static final String CONTENT_TYEP_HTML = "text/html";

    public static final String CONTENT_TYPE_OCTET = "application/octet-stream";

    public static final String CHUNKED = "chunked";

    public static final String NOT_AVAILABLE = "N/A";


    /**
     * True when Content-Encoding is present and not identity, compared case-insensitively; null
     * headers or a missing header give false. Example: Identity gives false, gzip gives true.
     */
    public static boolean bodyEncoded(Headers headers) {
        AppMethodBeat.i(85720);
        if (headers == null) {
            AppMethodBeat.o(85720);
            return false;
        }
        String bodyEncoding = headers.get(HEADER_CONTENT_ENCODING);
        boolean result = bodyEncoding != null && !bodyEncoding.equalsIgnoreCase("identity");
        AppMethodBeat.o(85720);
        return result;
    }


}
