/*
 * Bundles device, app, network and session values with nested user info and city extra data. The
 * fields are package-private and are set through setters; UserInfo and ExtraData start as empty
 * objects, so their getters return non-null until setUserInfo is given null.
 */
package com.lansaren.dimensionplus.model;

public class StaticData {

    String sysVersion;
    String sysModel;
    String appVersion;
    String network;
    String scheme;
    String accessToken;
    String cydetec_token;
    String deviceId;
    UserInfo userInfo = new UserInfo();
    ExtraData extraData = new ExtraData();

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSysModel(String sysModel) {
        this.sysModel = sysModel;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * The same token is written to both accessToken and cydetec_token, which has no setter or
     * getter of its own, so the two never differ after this call.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        this.cydetec_token = accessToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSysModel() {
        return sysModel;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getNetwork() {
        return network;
    }

    public String getScheme() {
        return scheme;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns this so calls can be chained; the given object replaces the default one rather than
     * being merged into it.
     */
    public StaticData setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    /**
     * This class is package-private and has only getters, so its city fields stay null unless
     * assigned from within this package. Callers outside the package can call getExtraData but
     * cannot name its type.
     */
    static class ExtraData {
        String cityId;
        String cityName;
        String cityAbbr;

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getCityAbbr() {
            return cityAbbr;
        }
    }

    /**
     * Only userId and userName have setters, each returning this for chaining; agentId, nickName
     * and phoneNumber have getters only.
     */
    public static class UserInfo {
        String userId;
        String userName;
        String agentId;
        String nickName;
        String phoneNumber;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUserName() {
            return userName;
        }

        public String getAgentId() {
            return agentId;
        }

        public String getUserId() {
            return userId;
        }

        public UserInfo setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public UserInfo setUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }
}
