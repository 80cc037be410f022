package com.renrevio.walletsdk.common.wxshare;

/**
 * Constants of the wallet's WeChat sharing.
 */
public class BKJFWalletShareConstants {

    /**
     * WeChat app id used for sharing; the same placeholder the host passes as its pay app id
     * (RsPayManager.init).
     */
    public static final String BKJF_SOCIAL_WEIXINKEY = "YOUR_WECHAT_APP_ID";
}
