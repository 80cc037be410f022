/*
 * Holder for the poseidon section of an error record, reached through the poseidon field of
 * CustomErrorItemData. It holds the id strings idfi, idfp, sid and udid, each null until set.
 */
package com.ke.non_fatal_error.error.bean;

/**
 * Device and session ids of an error record.
 */
public class PoseidoniInfo {

    private String idfi;
    private String idfp;
    private String sid;
    private String udid;

    public String getIdfi() {
        return idfi;
    }

    public void setIdfi(String idfi) {
        this.idfi = idfi;
    }

    public String getIdfp() {
        return idfp;
    }

    public void setIdfp(String idfp) {
        this.idfp = idfp;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

}
