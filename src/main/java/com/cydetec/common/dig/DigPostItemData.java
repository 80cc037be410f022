/*
 * Gson model for one event record. Fields with @SerializedName go out under that short key, and
 * the rest go out under their field names, which is Gson's default. Every value is a String except
 * action and ref, which are nested JSON objects, so flags, times and coordinates travel as JSON
 * strings. Callers fill the record through plain setters, read it back through getters, and the
 * public event and uicode fields are set directly.
 */
package com.cydetec.common.dig;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DigPostItemData {
    /**
     * Goes out as "evt". It is a separate field from the public event field below, which goes out
     * as "event".
     */
    @SerializedName("evt")
    private String eventId;
    @SerializedName("stt")
    private String stt;

    private String ssid;

    /**
     * Goes out as "key". It is a different field from the public uicode, and setting one never
     * changes the other.
     */
    @SerializedName("key")
    private String uiCode;

    /**
     * No annotation, so Gson writes this under "ucid". The same holds for ssid, net, longitude and
     * latitude.
     */
    private String ucid;

    @SerializedName("v")
    private String appVersion;

    @SerializedName("f")
    private String refer;

    @SerializedName("cid")
    private String cityId;

    /**
     * Goes out as "ts". The value is whatever string the caller set, since nothing here formats or
     * parses it.
     */
    @SerializedName("ts")
    private String time;

    /**
     * Nested JSON object written under "action". The setter keeps the reference it is given, so
     * later changes to that object show up in this record.
     */
    private JsonObject action;

    @SerializedName("pid")
    private String productId;

    private String net;

    @SerializedName("net_provider")
    private String netProvider;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("action_type")
    private String actionType;

    @SerializedName("build_type")
    private String buildType;

    private String longitude;

    private String latitude;

    @SerializedName("sdk_ver")
    private String sdkVersion;

    @SerializedName("class_name")
    private String className;

    @SerializedName("referer_class_name")
    private String refererClassName;

    @SerializedName("client_os_version")
    private String osVersion;

    /**
     * Public and without an annotation, so Gson writes it as "event" next to "evt".
     */
    public String event;

    /**
     * Public and written as "uicode". It has no getter or setter.
     */
    public String uicode;

    /**
     * A string under "wifi". No format for the flag is enforced here.
     */
    @SerializedName("wifi")
    private String mIsWifi;

    @SerializedName("page_title")
    private String mPageTitle;

    @SerializedName("distinct_id")
    private String mDistinctId;

    /**
     * "is_first_day" and "is_first_time" are strings too, so "true" and "1" are equally accepted.
     */
    @SerializedName("is_first_day")
    private String mIsFirstDay;

    @SerializedName("is_first_time")
    private String mIsFirstTime;

    @SerializedName("resume_from_background")
    private String mResumeFromBackground;

    /**
     * Written as "event_duration". Its unit is set by whoever fills it.
     */
    @SerializedName("event_duration")
    private String mEventDuration;

    /**
     * Second nested object, written as "ref". Like action, it is held by reference.
     */
    private JsonObject ref;

    public JsonObject getAction() {
        return action;
    }

    public String getActionType() {
        return actionType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBuildType() {
        return buildType;
    }

    public String getCityId() {
        return cityId;
    }

    public String getClassName() {
        return className;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public String getEventDuration() {
        return mEventDuration;
    }

    public String getEventId() {
        return eventId;
    }

    public String getIsFirstDay() {
        return mIsFirstDay;
    }

    public String getIsFirstTime() {
        return mIsFirstTime;
    }

    public String getIsWifi() {
        return mIsWifi;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNet() {
        return net;
    }

    public String getNetProvider() {
        return netProvider;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    public String getProductId() {
        return productId;
    }

    public JsonObject getRef() {
        return ref;
    }

    public String getRefer() {
        return refer;
    }

    public String getRefererClassName() {
        return refererClassName;
    }

    public String getResumeFromBackground() {
        return mResumeFromBackground;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSsid() {
        return ssid;
    }

    public String getStt() {
        return stt;
    }

    public String getTime() {
        return time;
    }

    public String getUcid() {
        return ucid;
    }

    public String getUiCode() {
        return uiCode;
    }

    /**
     * Stores the caller's JsonObject itself rather than a copy.
     */
    public void setAction(JsonObject action) {
        this.action = action;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDistinctId(String distinctId) {
        mDistinctId = distinctId;
    }

    public void setEventDuration(String eventDuration) {
        mEventDuration = eventDuration;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setIsFirstDay(String isFirstDay) {
        mIsFirstDay = isFirstDay;
    }

    public void setIsFirstTime(String isFirstTime) {
        mIsFirstTime = isFirstTime;
    }

    public void setIsWifi(String isWifi) {
        mIsWifi = isWifi;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setNetProvider(String netProvider) {
        this.netProvider = netProvider;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPageTitle(String pageTitle) {
        mPageTitle = pageTitle;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRef(JsonObject ref) {
        this.ref = ref;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setRefererClassName(String refererClassName) {
        this.refererClassName = refererClassName;
    }

    public void setResumeFromBackground(String resumeFromBackground) {
        mResumeFromBackground = resumeFromBackground;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setStt(String stt) {
        this.stt = stt;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public void setUiCode(String uiCode) {
        this.uiCode = uiCode;
    }

    /**
     * For logs only. JsonObject fields print as JSON text through their own toString.
     */
    @Override
    public String toString() {
        return "DigPostItemData{" +
                "eventId='" + eventId + '\'' +
                ", ssid='" + ssid + '\'' +
                ", uiCode='" + uiCode + '\'' +
                ", ucid='" + ucid + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", refer='" + refer + '\'' +
                ", cityId='" + cityId + '\'' +
                ", time='" + time + '\'' +
                ", action=" + action +
                ", productId='" + productId + '\'' +
                ", net='" + net + '\'' +
                ", netProvider='" + netProvider + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", actionType='" + actionType + '\'' +
                ", buildType='" + buildType + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", className='" + className + '\'' +
                ", refererClassName='" + refererClassName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", event='" + event + '\'' +
                '}';
    }
}
