/*
 * Deserialized gateway reply: a numeric code, a message, and the SalvageInfo payload that LjLogApi
 * passes to its listener.
 */
package com.ke.crashly.uploadView.network.bean;

import com.cydetec.ljlog.bean.SalvageInfo;

import java.io.Serializable;

public  class  HttpsRespons implements Serializable {

    private Number code;
    private String msg;
    public SalvageInfo data;

    public Number getCode() {
        return code;
    }

    public SalvageInfo getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

}
