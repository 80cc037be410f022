package com.cydetec.pagetracks.operator;

/**
 * Parameters shared by the page-track records of one upload: app package, version and session.
 */
public class TracksParams {

    private String pkgName;
    private String appVersion;
    private String ssid;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
