package com.renrevio.walletsdk.contract;

import com.renrevio.walletsdk.common.info.BKJFWalletWpBean;
import com.renrevio.walletsdk.common.jsbridge.bridge.BKJFJSBridgeCallBackFunction;

/**
 * What the wallet page's JS actions (BKJFWalletBusinessUtils.parseJSCallAction) ask of the page.
 */
public interface IBKWalletSchemeView {

    /**
     * Hands the result JSON to the host's BKCompletionListener and closes the page.
     */
    void walletCompletion(String result);

    void closeWallet();

    void startWXPay(BKJFWalletWpBean wpBean, BKJFJSBridgeCallBackFunction callBackFunction);

    void startALIPay(String payUrl, BKJFJSBridgeCallBackFunction callBackFunction);

    void saveWalletPic(String url);

    void downloadWalletFile(String url);
}
