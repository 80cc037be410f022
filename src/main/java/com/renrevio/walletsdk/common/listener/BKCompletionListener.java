package com.renrevio.walletsdk.common.listener;

/**
 * Receives the wallet page's result as JSON ({"code":..,"data":..}) when the page closes.
 */
public interface BKCompletionListener {

    void walletCompletionCallBack(String result);
}
