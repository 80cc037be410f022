package com.renrevio.walletsdk.contract;

/**
 * The wallet WebView page, as seen by its presenter.
 */
public interface IBKWalletWebView extends IBKWalletBaseView {
}
