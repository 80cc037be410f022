/*
 * Plain data holder describing the device, app, signed-in user and city. All fields are public, so
 * values can be set directly or through setters. Only setAccessToken keeps accessToken and
 * cydetec_token equal. setUserInfo and the UserInfo id and name setters return their object so
 * calls can be chained. The nested ExtraData, UserInfo and Identity form a tree that starts with
 * non-null userInfo and extraData but a null identity.
 */
package com.lansaren.dimensionplus.browser;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class StaticData {
    public String sysVersion; //系统版本
    public String sysModel;  //设备型号
    public String network;
    public String appVersion;
    public String scheme;
    public String deviceId;//设备唯一标识
    public String accessToken;//TOKEN
    /**
     * Set together with accessToken by setAccessToken; assigning either public field directly
     * breaks that pairing.
     */
    public String cydetec_token; //token传参
    /**
     * Starts as an empty object so nested fields can be set without a null check, but setUserInfo
     * accepts null.
     */
    public UserInfo userInfo = new UserInfo(); //用户信息
    public ExtraData extraData = new ExtraData();

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public String getNetwork() {
        return network;
    }

    public String getScheme() {
        return scheme;
    }

    public String getSysModel() {
        return sysModel;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Copies the same token into cydetec_token so both keys carry it.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        this.cydetec_token = accessToken;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSysModel(String sysModel) {
        this.sysModel = sysModel;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    /**
     * Returns this for chaining; for example, new StaticData().setUserInfo(new
     * UserInfo().setUserId("1").setUserName("a")) builds a user in one expression.
     */
    public StaticData setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }


    /**
     * Has getters only, so its three public fields are filled by direct assignment or by
     * reflection.
     */
    @Keep
    public static class ExtraData {
        public String cityAbbr;
        public String cityId;
        public String cityName;

        public String getCityAbbr() {
            return cityAbbr;
        }

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }
    }

    @Keep
    public static class UserInfo {
        public String userId;
        public String userName;
        public String nickName;
        public String phoneNumber;
        public String agentId;
        /**
         * Null until setIdentity is called; unlike userInfo it has no default instance.
         */
        public Identity identity;

        public String getAgentId() {
            return agentId;
        }

        public Identity getIdentity() {
            return identity;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * The only UserInfo setter that returns void, so it cannot be chained.
         */
        public void setIdentity(Identity identity) {
            this.identity = identity;
        }

        /**
         * Returns this so userName can be set in the same chain.
         */
        public UserInfo setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public UserInfo setUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    /**
     * Field names are snake_case, so mapping by field name uses those exact keys.
     */
    @Keep
    public static class Identity {
        public String avatar;
        public String charge_level;
        public String charge_level_text;
        /**
         * Raw ArrayList, so the element type is unchecked and callers must cast each element.
         */
        public ArrayList default_devices;
        public String identity_code;
        public String introduction;
        /**
         * Boxed Boolean, so null means unset, and unboxing a null into a boolean throws
         * NullPointerException.
         */
        public Boolean is_default;
        public String name;
        public String nick_name;
        public String source;
        public String team_type;
        public String vr_template;
        /**
         * Accessed through getSelected and setSelected rather than an is-prefixed pair.
         */
        public Boolean isSelected;

        public String getAvatar() {
            return avatar;
        }

        public String getCharge_level() {
            return charge_level;
        }

        public String getCharge_level_text() {
            return charge_level_text;
        }

        public ArrayList getDefault_devices() {
            return default_devices;
        }

        public String getIdentity_code() {
            return identity_code;
        }

        public String getIntroduction() {
            return introduction;
        }

        public Boolean getIs_default() {
            return is_default;
        }

        public String getName() {
            return name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public Boolean getSelected() {
            return isSelected;
        }

        public String getSource() {
            return source;
        }

        public String getTeam_type() {
            return team_type;
        }

        public String getVr_template() {
            return vr_template;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCharge_level(String charge_level) {
            this.charge_level = charge_level;
        }

        public void setCharge_level_text(String charge_level_text) {
            this.charge_level_text = charge_level_text;
        }

        public void setDefault_devices(ArrayList default_devices) {
            this.default_devices = default_devices;
        }

        public void setIdentity_code(String identity_code) {
            this.identity_code = identity_code;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setIs_default(Boolean is_default) {
            this.is_default = is_default;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTeam_type(String team_type) {
            this.team_type = team_type;
        }

        public void setVr_template(String vr_template) {
            this.vr_template = vr_template;
        }
    }
}
