/*
 * Static helpers for the HTTP layer: null checks, a heuristic that guesses whether a buffer holds
 * text, quiet closing, stack-trace text, and the system HTTP proxy as host:port. The private
 * constructor throws, so the class cannot be instantiated even through reflection.
 */
package com.cydetec.httpservice.utils;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.EOFException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import okio.Buffer;

public class Util {

    private Util() {
        throw new IllegalStateException("No instances!");
    }

    public static <T> T checkNotNull(T object, String message) {
        return Objects.requireNonNull(object, message);
    }

    public static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Copies at most the first 64 bytes, leaving the original buffer unread.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // Any ISO control code point, such as NUL or ESC, marks the data as binary. Tab, CR
            // and LF are whitespace and do not.
            for (int i = 0; i < 16; i++) {
                // Checks up to 16 code points and stops early on a shorter prefix; an empty buffer
                // counts as text.
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // An EOFException while reading the prefix counts as binary.
            return false;
        }

    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is a no-op. Runtime exceptions are rethrown, and only checked exceptions
        // are ignored.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    public static String getStackTraceString(Throwable tr) {
        // Null gives an empty string, not the text "null".
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String getWifiProxyInfo() {
        String proxyIp = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // A missing port becomes -1 and is treated as no proxy. Host h with port 8080 gives
        // "h:8080", and a non-numeric port throws NumberFormatException.
        int port = Integer.parseInt(proxyPort != null ? proxyPort : "-1");
        if (!TextUtils.isEmpty(proxyIp) && port != -1) {
            return proxyIp + ":" + port;
        } else {
            return "";
        }
    }
}
