/*
 * Supplies one shared OkHttp logging sink whose log method drops every message passed in.
 */
package app.log;

import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpLogSink implements HttpLoggingInterceptor.Logger {

    public static final HttpLogSink INSTANCE = new HttpLogSink();

    @Override
    public final void log(String message) {
    }
}
