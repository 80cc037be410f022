package com.ke.crashly.salvage.bean;

import java.util.List;

/**
 * The gateway's answer to a salvage poll: the pending salvage requests.
 */
public class RecordInfo {

    private int code;
    private String msg;
    private List<SalvageInfo> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<SalvageInfo> getData() {
        return data;
    }
}
