/*
 * Routes calls from page JavaScript to native handlers and sends their answers back to the page.
 * BridgeInterface receives each call on a WebView background thread and posts it to the main
 * looper, where dispatch looks up the handler, builds a callback only when the page gave a
 * callback id, and answers by evaluating window.bkjfBridgeCallback. The handler map is
 * unsynchronized, so registration and dispatch both belong on the main thread.
 */
package com.renrevio.walletsdk.common.jsbridge.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renrevio.walletsdk.common.jsbridge.jsweb.BKJFJSHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with the wallet's JS bridge. The page calls
 * {@code window.bkjfBridge.callHandler(handlerName, data, callbackId)}; the handler registered
 * under that name runs on the main thread, and its answer goes back through
 * {@code window.bkjfBridgeCallback(callbackId, data)}.
 */
public class BKJFBridgeWebView extends WebView {

    public static final String BRIDGE_NAME = "bkjfBridge";
    public static final String BRIDGE_CALLBACK = "bkjfBridgeCallback";

    /**
     * Registering a second handler under the same name replaces the first.
     */
    private final Map<String, BKJFJSHandler> mHandlers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BKJFBridgeWebView(Context context) {
        super(context);
        init();
    }

    public BKJFBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new BKJFWalletJSBridgeChromeClient(this));
        addJavascriptInterface(new BridgeInterface(), BRIDGE_NAME);
    }

    public void registerHandler(String handlerName, BKJFJSHandler handler) {
        if (handlerName != null && handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    public void unregisterHandler(String handlerName) {
        mHandlers.remove(handlerName);
    }

    private void dispatch(final String handlerName, final String data, final String callbackId) {
        final BKJFJSHandler handler = mHandlers.get(handlerName);
        // A call naming an unregistered handler is dropped silently, and its callback id is never
        // answered.
        if (handler == null) return;
        BKJFJSBridgeCallBackFunction callBackFunction = null;
        if (!TextUtils.isEmpty(callbackId)) {
            callBackFunction = new BKJFJSBridgeCallBackFunction() {
                @Override
                public void onCallBack(String result) {
                    // JSONObject.quote turns both values into JavaScript string literals, so
                    // quotes or line breaks in the result cannot break the script; the existence
                    // check makes the call do nothing on pages without the callback function, and
                    // a null result is sent as an empty string.
                    String js = "window." + BRIDGE_CALLBACK + " && window." + BRIDGE_CALLBACK + "("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(result == null ? "" : result) + ")";
                    evaluateJavascript(js, null);
                }
            };
        }
        handler.onHandler(handlerName, data, callBackFunction, getContext());
    }

    private class BridgeInterface {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            // The hop is needed because the WebView, including evaluateJavascript in the callback,
            // must be used on the UI thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
