package com.chinaums.pppay.unify;

/**
 * Stand-in for the China UMS unified-pay plugin's request (vendor aar, not served).
 */
public class UnifyPayRequest {
    public static final String CHANNEL_WEIXIN = "01";
    public static final String CHANNEL_ALIPAY = "02";

    public String payChannel;
    public String payData;
}
