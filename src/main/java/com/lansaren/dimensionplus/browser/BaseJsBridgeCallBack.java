/*
 * Host-side receiver for calls from the page through HybridBridge: closing, sharing, opening URLs,
 * forwarding actionUrl/functionName pairs, and supplying or receiving static data as strings.
 */
package com.lansaren.dimensionplus.browser;

import androidx.annotation.Nullable;

public interface BaseJsBridgeCallBack {
    void closeWeb(String json);

    void share(@Nullable BaseShareEntity shareEntity);

    void callAndBackFeed(String javascriptExpressionUrl, String functionName);

    void callAndBackInNative(String javascriptExpressionUrl, String functionName);

    void openUrl(String url);

    String getStaticData();

    void callAndListen(String javascriptExpressionUrl, String functionName);

    void onStaticData(String json);
}
