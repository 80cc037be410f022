/*
 * Adds only constructors and getWebView, which returns the view itself, to BKJFBridgeWebView, so
 * it carries the same JavaScript bridge and handlers.
 */
package com.renrevio.walletsdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renrevio.walletsdk.common.jsbridge.bridge.BKJFBridgeWebView;

/**
 * The wallet page's WebView (JS bridge included).
 */
public class BKJFWalletWebView extends BKJFBridgeWebView {

    public BKJFWalletWebView(Context context) {
        super(context);
    }

    public BKJFWalletWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView getWebView() {
        return this;
    }
}
