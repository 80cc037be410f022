/*
 * Lists the page work a presenter carries out; only startALIPay receives a bridge callback, while
 * startWXPay gets the order alone.
 */
package com.renrevio.walletsdk.presenter;

import com.renrevio.walletsdk.common.info.BKJFWalletWpBean;
import com.renrevio.walletsdk.common.jsbridge.bridge.BKJFJSBridgeCallBackFunction;

/**
 * Work the wallet page hands to its presenter.
 */
public interface IBKWalletWebViewPresenter {

    void getWalletSchemeUrl();

    void downloadWalletFile(String url);

    void saveWalletPic(String url);

    void startALIPay(String payUrl, BKJFJSBridgeCallBackFunction aliPayCallBack);

    void startWXPay(BKJFWalletWpBean wpBean);
}
