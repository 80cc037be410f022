package com.renrevio.walletsdk.common.jsbridge.jsweb;

import android.content.Context;

import com.renrevio.walletsdk.common.jsbridge.bridge.BKJFJSBridgeCallBackFunction;

/**
 * Native handler registered on BKJFBridgeWebView under a handler name.
 */
public interface BKJFJSHandler {

    void onHandler(String handlerName, String responseData, BKJFJSBridgeCallBackFunction callBackFunction, Context context);
}
