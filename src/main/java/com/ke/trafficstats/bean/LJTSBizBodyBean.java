package com.ke.trafficstats.bean;

/**
 * The business result a JSON response body carries (code 0 means success).
 */
public class LJTSBizBodyBean {
    public int code;
    public String msg;
    public String request_id;
}
