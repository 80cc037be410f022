package com.renrevio.walletsdk.common.jsbridge.bridge;

/**
 * Answers one JS bridge call with a JSON string.
 */
public interface BKJFJSBridgeCallBackFunction {

    void onCallBack(String data);
}
