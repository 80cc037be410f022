package com.renrevio.walletsdk.contract;

/**
 * Receives the results of the wallet page's server/download calls (through BKWalletBZCallback).
 */
public interface IBKWalletBaseView {

    void onCompleted(Object requestParameter);

    void onError(Object requestParameter, int responseErrorCode, String responseErrorInfo, String tag);

    void onSuccess(Object data, Object requestParameter);
}
