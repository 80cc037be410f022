package com.renrevio.walletsdk.common.listener;

/**
 * Host handler for schemes the wallet page asks to open outside the SDK.
 */
public interface BKSchemeHandlerListener {

    void openSchemeWithCompletionHandler(String scheme, BKCompletionListener listener);
}
