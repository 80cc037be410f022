/*
 * Top-level body of a device info upload: a list of Infos records plus platform, framework and a
 * timestamp.
 */
package com.ke.crashly.globalinfo.bean;

import java.util.List;

/**
 * The body of a device info upload.
 */
public class DigNetBean {

    private String cydetec_base_framework;
    /**
     * The list is stored by reference, not copied, so later changes by the caller show up in the
     * body.
     */
    private List<Infos> list;
    private String platform;
    /**
     * A long time value that stays 0 when never set.
     */
    private long timestamp;

    public String getCydetec_base_framework() {
        return cydetec_base_framework;
    }

    public void setCydetec_base_framework(String cydetec_base_framework) {
        this.cydetec_base_framework = cydetec_base_framework;
    }

    public List<Infos> getList() {
        return list;
    }

    public void setList(List<Infos> list) {
        this.list = list;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
