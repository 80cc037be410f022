/*
 * Gson-mapped description of one log-salvage request: record ID, info type, overall window,
 * sub-periods and expiry. It has plain getters and setters, and Gson fills the private fields by
 * reflection.
 */
package com.cydetec.ljlog.bean;

import java.util.List;

/**
 * A server request to salvage the logs of a time window (epoch ms). Same fields as
 * com.ke.crashly.salvage.bean.SalvageInfo, which converts to and from it through Gson.
 */
public class SalvageInfo {

    /**
     * Values for infoType: 1 for network monitoring data, 2 for system logs.
     */
    public static final int TYPE_NETWORK_MONITORING = 1;
    public static final int TYPE_SYSTEM_LOG = 2;

    private String recordId;
    private int infoType;
    /**
     * Sub-windows within the request, each with its own start and end; null when the JSON leaves
     * the field out.
     */
    private List<RealPeriod> realPeriod;
    private long startTime;
    private long endTime;
    private long expireTime;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public List<RealPeriod> getRealPeriod() {
        return realPeriod;
    }

    public void setRealPeriod(List<RealPeriod> realPeriod) {
        this.realPeriod = realPeriod;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Public fields and no constructor arguments, so Gson can build and fill each element.
     */
    public static class RealPeriod {
        public long endTime;
        public long startTime;
    }
}
