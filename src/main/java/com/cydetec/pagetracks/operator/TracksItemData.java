/*
 * Plain holder for one page-track record, filled field by field through its setters; nothing is
 * checked or defaulted, so unset fields stay null.
 */
package com.cydetec.pagetracks.operator;

import com.google.gson.JsonObject;

/**
 * One page-track record: the page's required id, the activity it belongs to, the session and
 * the page's custom parameters.
 */
public class TracksItemData {

    private String uniqueIdentifier;
    private String activityClass;
    private String ssid;
    /**
     * Stored by reference, so later changes to the passed JsonObject show in the record.
     */
    private JsonObject cusParams;

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(String activityClass) {
        this.activityClass = activityClass;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public JsonObject getCusParams() {
        return cusParams;
    }

    public void setCusParams(JsonObject cusParams) {
        this.cusParams = cusParams;
    }
}
