package com.renrevio.walletsdk.model;

import java.io.Serializable;

/**
 * WeChat PayResp as broadcast by the host's WXPayEntryActivity (JSON of the resp).
 */
public class WXPayResponse implements Serializable {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;
    public String prepayId;
    public String returnKey;
    public String extData;
}
