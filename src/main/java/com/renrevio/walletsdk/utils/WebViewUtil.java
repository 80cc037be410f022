/*
 * Builds a guarded JavaScript call to a function on the page's window object and runs it in a
 * wallet web view on the main thread. Every overload funnels into the five-argument notifyWeb.
 * Overloads that take data default the type to STRING, while the others pass null data. Each
 * argument is quoted and escaped according to its ParamType. Calls from background threads are
 * handed to one shared main-looper Handler.
 */
package com.renrevio.walletsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

import com.renrevio.walletsdk.common.widget.BKJFWalletWebView;

public final class WebViewUtil {

    private static Handler mHandler;

    static {
        // Created once for the class so any thread can post evaluation onto the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    private WebViewUtil() {
    }

    /**
     * 通知web页面
     */
    public static void notifyWeb(final BKJFWalletWebView webView, String webViewClose) {
        // Resolves to the five-argument form with null data, type and callback, so the function is
        // called with no arguments.
        notifyWeb(webView, webViewClose, null, null, null);
    }

    public static void notifyWeb(final BKJFWalletWebView webView, String webViewClose, @Nullable ValueCallback<String> resultCallback) {
        notifyWeb(webView, webViewClose, null, resultCallback);
    }

    public static void notifyWeb(final BKJFWalletWebView webView, String webViewClose, @Nullable String[] data) {
        notifyWeb(webView, webViewClose, data, ParamType.STRING);
    }

    public static void notifyWeb(final BKJFWalletWebView webView, String webViewClose, @Nullable String[] data, ParamType type) {
        notifyWeb(webView, webViewClose, data, type, null);
    }


    public static void notifyWeb(final BKJFWalletWebView webView, String webViewClose, @Nullable String[] data, @Nullable ValueCallback<String> resultCallback) {
        notifyWeb(webView, webViewClose, data, ParamType.STRING, resultCallback);
    }

    /**
     * 通知web页面, 调用 window 上的 js 方法
     */
    public static void notifyWeb(final BKJFWalletWebView webView, String webViewClose, @Nullable String[] data, ParamType type, @Nullable ValueCallback<String> resultCallback) {
        // A null view or empty function name does nothing, and a detached view is skipped below.
        if (webView == null || TextUtils.isEmpty(webViewClose)) return;

        if (webView.isAttachedToWindow()) {
            StringBuilder builder = new StringBuilder();
            // The "window." prefix is added only when missing, and the guard makes an undefined
            // function evaluate to false instead of throwing; e.g. "onClose" with {"ok"} as STRING
            // becomes window.onClose && window.onClose('ok').
            if (!webViewClose.startsWith("window.")) {
                builder.append("window.");
            }
            builder.append(webViewClose);
            builder.append(" && ");
            if (!webViewClose.startsWith("window.")) {
                builder.append("window.");
            }
            builder.append(webViewClose);

            builder.append("(");
            if (data != null) {
                int count = data.length;
                for (int i = 0; i < count; i++) {
                    String value = data[i];
                    // Only STRING escapes values; OBJECT and NULL insert raw text with an empty
                    // mark, and a null type adds neither marks nor escaping. A null element
                    // appends the text null, inside quotes for STRING.
                    if (type == ParamType.STRING) {
                        value = escapeJsString(value);
                    }
                    if (type != null) {
                        builder.append(type.getMark());
                    }
                    builder.append(value);
                    if (type != null) {
                        builder.append(type.getMark());
                    }
                    if (i < count - 1) {
                        builder.append(",");
                    }
                }
            }
            builder.append(")");
            // From a background thread the call is posted, and attachment is checked again because
            // the view can detach before the runnable runs.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null && webView.isAttachedToWindow()) {
                            webView.getWebView().evaluateJavascript(builder.toString(), resultCallback);
                        }
                    }
                });
            } else {
                webView.getWebView().evaluateJavascript(builder.toString(), resultCallback);
            }
        }
    }


    /**
     * Escapes characters that would close either quote style or break the line, and writes '<' as
     * \x3C so "</script>" cannot appear; e.g. it's becomes it\'s.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\x3C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * mark is the text placed on both sides of each argument; only STRING has one, a single quote.
     */
    public enum ParamType {
        STRING("string", "'"),
        OBJECT("object", ""),
        NULL("null", "");

        private final String name;
        private final String mark;

        ParamType(String name, String mark) {
            this.name = name;
            this.mark = mark;
        }

        public String getMark() {
            return mark;
        }

        public String getName() {
            return name;
        }
    }

}
