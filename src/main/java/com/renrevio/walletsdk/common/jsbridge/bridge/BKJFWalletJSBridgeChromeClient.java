/*
 * Keeps the bridge web view it is given, and passes progress updates straight to the default
 * WebChromeClient handling without adding any behaviour of its own.
 */
package com.renrevio.walletsdk.common.jsbridge.bridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BKJFWalletJSBridgeChromeClient extends WebChromeClient {
    private BKJFBridgeWebView webView;

    public BKJFWalletJSBridgeChromeClient(BKJFBridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
