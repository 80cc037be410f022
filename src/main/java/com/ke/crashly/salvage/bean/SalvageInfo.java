/*
 * Mirrors an external SalvageInfo bean so records can move between it and this package. tran and
 * trans convert by serializing to JSON with Gson and parsing into the other class, so fields carry
 * over by matching JSON names. Names present on only one side are dropped or left at their
 * defaults.
 */
package com.ke.crashly.salvage.bean;

import com.google.gson.Gson;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.LinkedList;
import java.util.List;

public class SalvageInfo {


    public static SalvageInfo tran(com.cydetec.ljlog.bean.SalvageInfo monitoringAllInfo) {
        AppMethodBeat.i(29812);
        Gson gs = new Gson();
        SalvageInfo salvageInfo = gs.fromJson(gs.toJson(monitoringAllInfo), SalvageInfo.class);
        AppMethodBeat.o(29812);
        return salvageInfo;
    }

    /**
     * Converts the list back, keeping its order. A null list throws NullPointerException in the
     * for-each, and an empty one gives an empty LinkedList.
     */
    public static List<com.cydetec.ljlog.bean.SalvageInfo> trans(List<SalvageInfo> monitoringAllInfos) {
        AppMethodBeat.i(29803);
        Gson gs = new Gson();
        List<com.cydetec.ljlog.bean.SalvageInfo> monitoringAllInfoList = new LinkedList<>();
        for (SalvageInfo salvage : monitoringAllInfos) {
            monitoringAllInfoList.add(gs.fromJson(gs.toJson(salvage), com.cydetec.ljlog.bean.SalvageInfo.class));
        }
        AppMethodBeat.o(29803);
        return monitoringAllInfoList;
    }

    private String recordId;//ID全局唯一的ID
    /**
     * These are the values for infoType, but infoType is never checked against them, so any int
     * can be set.
     */
    public static final int TYPE_NETWORK_MONITORING = 1;
    public static final int TYPE_SYSTEM_LOG = 2;
    private int infoType;
    private List<RealPeriod> realPeriod;
    private long startTime;
    private long endTime;
    private long expireTime;

    public long getEndTime() {
        return this.endTime;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public int getInfoType() {
        return this.infoType;
    }

    public List<RealPeriod> getRealPeriod() {
        return this.realPeriod;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setRealPeriod(List<RealPeriod> realPeriod) {
        this.realPeriod = realPeriod;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    /**
     * A start and end pair kept in realPeriod. Gson fills its public fields during conversion,
     * just as it fills the private ones above.
     */
    public static class RealPeriod {
        public long endTime;
        public long startTime;
    }


}
