package com.renrevio.walletsdk.common.info;

import java.io.Serializable;

/**
 * WeChat pay order sent by the cashier page (fields of the WeChat PayReq plus the trade number).
 */
public class BKJFWalletWpBean implements Serializable {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String tradeNo;
}
