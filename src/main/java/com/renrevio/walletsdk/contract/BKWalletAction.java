package com.renrevio.walletsdk.contract;

/**
 * Action names of the wallet page: the JS bridge's "action" values, also used as request tags.
 */
public class BKWalletAction {
    public static final String GETWALLETSCHEME = "getWalletScheme";
    public static final String DOWNLOADFILE = "downloadFile";
    public static final String DOWNLOADPIC = "downloadPic";
    public static final String WXPAY = "wxPay";
    public static final String ALIPAY = "aliPay";
    public static final String COMPLETION = "walletCompletion";
    public static final String CLOSE = "closeWallet";
}
