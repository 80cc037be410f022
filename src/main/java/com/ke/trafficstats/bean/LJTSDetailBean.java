package com.ke.trafficstats.bean;

/**
 * Details of one request kept in memory by request id (LJTSUploadManager.cacheDetailBean).
 */
public class LJTSDetailBean {
    public String requestId;
    public String url;
}
