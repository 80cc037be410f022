/*
 * User profile entity with public snake-case fields for account, profile, industry, identity,
 * permission and token-timing data. Many getters expose a field under a different name: getOrgName
 * returns industry_text and getMobile returns phone, so getter names and field names do not match
 * one to one. isLite derives a mode from identity and new_bind_url. toString renders the whole
 * object as formatted JSON through fastjson.
 */
package com.lansaren.dimensionplus.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息实体
 */
@Keep
public class UserModel {
    public static final String IDENTITY_DEFAULT = "";
    public static final String IDENTITY_DEFAULT_HANZI = "";

    public String display_name;
    public String user_id;

    /**
     * isLite reads new_bind_url rather than bind_url, while getBindUrl returns bind_url.
     */
    public String bind_url;
    public String new_bind_url;

    public String email;
    @Nullable
    public String introduction;
    public String expire_time;
    public String phone;
    public String industry;
    public String industry_text;
    public String profession;
    public String profession_text;
    public String token;
    public boolean bindProjectEnable;
    public String avatarUrl = "";


    public boolean is_active;

    public boolean is_allow_to_switch;

    public boolean is_new;

    public String level;

    public String identity = IDENTITY_DEFAULT;

    public String identityHanZi = IDENTITY_DEFAULT_HANZI;

    /**
     * 权限列表
     */
    public Map<String, String> permission;

    /**
     * Starts as an empty list rather than null, so callers can iterate it before anything fills
     * it.
     */
    public List<Integer> defaultDevicesList = new ArrayList<>();

    public int chargeLevel = -1;

    /**
     * 用户码
     */
    public String userCode = "";



    /**
     * 模板类型
     */
    public String vr_template = "commerce";



    /**
     * A boxed Integer, so unlike the int chargeLevel it can also hold null.
     */
    public Integer teamType = -1;



    public String bindProjectText = "";

    public boolean switchIdentityEnable;

    /**
     * token过期时间
     */
    private long tokenExpireAt = -1;

    /**
     * Like tokenExpireAt, this is private and changes only through its setter.
     */
    private long tokenCriticalPeriod = -1;


    /**
     * True only when identity equals IDENTITY_DEFAULT and new_bind_url is null or empty. Setting
     * either field to something else makes it false.
     */
    public boolean isLite() {
        return IDENTITY_DEFAULT.equals(identity) && TextUtils.isEmpty(new_bind_url);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean getBindProjectEnable() {
        return bindProjectEnable;
    }

    public String getBindProjectText() {
        return bindProjectText;
    }

    public String getBindUrl() {
        return bind_url;
    }

    /**
     * getDisplayName and getName both return display_name.
     */
    public String getDisplayName() {
        return display_name;
    }

    public String getId() {
        return user_id;
    }

    public String getIdentity() {
        return identity;
    }

    public String getIdentityHanZi() {
        return identityHanZi;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLevel() {
        return level;
    }

    public String getMobile() {
        return phone;
    }

    public String getName() {
        return display_name;
    }

    /**
     * getOrgName and getPositionName return the text fields. The plain industry and profession
     * fields have no getters.
     */
    public String getOrgName() {
        return industry_text;
    }

    public Map<String, String> getPermission() {
        return permission;
    }

    public String getPositionName() {
        return profession_text;
    }

    public String getToken() {
        return token;
    }

    public boolean isSwitchIdentityEnable() {
        return switchIdentityEnable;
    }

    public long getTokenExpireAt() {
        return tokenExpireAt;
    }

    public long getTokenCriticalPeriod() {
        return tokenCriticalPeriod;
    }

    /**
     * Accepts only a HashMap, though the field and getter are typed as Map, and stores the map as
     * given without copying it.
     */
    public void setPermission(HashMap<String, String> permission) {
        this.permission = permission;
    }

    public void setSwitchIdentityEnable(boolean switchIdentityEnable) {
        this.switchIdentityEnable = switchIdentityEnable;
    }

    public void setTokenCriticalPeriod(long tokenCriticalPeriod) {
        this.tokenCriticalPeriod = tokenCriticalPeriod;
    }

    @Override
    public String toString() {
        // Uses fastjson's pretty-print option rather than listing fields, so the output follows
        // whatever fields and getters fastjson finds on the class.
        return JSON.toJSONString(this, true);
    }

    public void setTokenExpireAt(long tokenExpireAt) {
        this.tokenExpireAt = tokenExpireAt;
    }

}
