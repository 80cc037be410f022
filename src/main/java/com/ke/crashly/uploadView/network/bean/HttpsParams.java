/*
 * Holds the fields sent as the JSON body of the salvage record request: a device id, an app
 * identifier, a start and end time window, an expiry time and a platform. The constructor sets all
 * six fields.
 */
package com.ke.crashly.uploadView.network.bean;

import java.io.Serializable;

public class HttpsParams implements Serializable {

    public String udid;
    public String appIdentifier;
    public Number startTime;
    public Number endTime;
    public Number expireTime;
    public String platform;

    public HttpsParams(String udid, String appIdentifier, Number startTime, Number endTime, Number expireTime, String platform) {
        this.udid = udid;
        this.appIdentifier = appIdentifier;
        this.startTime = startTime;
        this.endTime = endTime;
        this.expireTime = expireTime;
        this.platform = platform;
    }

    public String getUdid() {
        return udid;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public Number getStartTime() {
        return startTime;
    }

    public Number getEndTime() {
        return endTime;
    }

    public Number getExpireTime() {
        return expireTime;
    }

    public String getPlatform() {
        return platform;
    }
}
