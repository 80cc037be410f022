/*
 * Holds one analytics event in memory, storing the context it was captured in: user and product
 * ids, app and SDK versions, network state, location, the current and referring page, and event id
 * and name, plus a JSON object of extra event data. Every field except the id is set once through
 * the constructor. mEventData is final and never null.
 */
package com.cydetec.sdk.analytics.internal.storage.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public class AnalyticsEventBean {
    /**
     * Not set by the constructor, so it stays 0 until something else assigns it.
     */
    public long id;
    public String mUcid;
    public String mProductId;
    public String mSsid;
    public String mAppVersion;
    public String mSdkVersion;
    public String mCityId;
    public String mNetworkType;
    /**
     * Stored as a string, like the first-day and first-time flags, instead of as a boolean.
     */
    public String mIsWifi;
    public String mPageTitle;

    public String mIsFirstDay;//用于记录当前日期是否是用户第一次使用这个APP
    public String mIsFirstTime;//用于记录用户是否是第一次使用这个APP

    /**
     * 当前页面是否由后台切换回前台
     **/
    public String mResumeFromBackground;
    public String mNetworkProvider;
    public String mDistinctId;
    /**
     * The event's time, passed in as the constructor's time argument; it is the only long field
     * the constructor sets.
     */
    public long mTimestamp;

    /**
     * Longitude and latitude are raw doubles and default to 0.0 only if a caller passes 0.0; no
     * range is checked here.
     */
    public double mLongitude;//经度
    public double mLatitude;//纬度
    public String mUiCode;
    public String mPageClassName;
    public String mRefererUiCode;
    public String mRefererClassName;
    /**
     * The duration is kept as a string, so its unit and format come from whoever builds the event.
     */
    public String mEventDuration;//浏览的时长
    public String mEventId;
    public String mEventName;

    @NonNull
    public final JsonObject mEventData;

    /**
     * The parameter order differs from the field order; appVersion comes first and ucid third.
     * Because most parameters are Strings, swapping two arguments still compiles and silently
     * stores values in the wrong fields.
     */
    public AnalyticsEventBean(String appVersion, String sdkVersion, String ucid, String productId,
                              String ssid, String cityId, String networkType, String isWifi,
                              String networkProvider, long time, double longitude, double latitude,
                              String uiCode, String pageClassName, String refererUiCode,
                              String refererClassName, String eventId, String eventName,
                              String pageTitle, String isFirstDay, String isFirstTime,
                              String resumeFromBackground, String eventDuration, String distinctId,
                              @Nullable JsonObject eventData) {
        mNetworkProvider = networkProvider;
        mUcid = ucid;
        mProductId = productId;
        mSsid = ssid;
        mAppVersion = appVersion;
        mSdkVersion = sdkVersion;
        mCityId = cityId;
        mNetworkType = networkType;
        mIsWifi = isWifi;
        mPageTitle = pageTitle;

        mIsFirstDay = isFirstDay;
        mIsFirstTime = isFirstTime;
        mResumeFromBackground = resumeFromBackground;
        mEventDuration = eventDuration;
        mDistinctId = distinctId;

        mTimestamp = time;
        mLongitude = longitude;
        mLatitude = latitude;

        mUiCode = uiCode;
        mPageClassName = pageClassName;
        mRefererUiCode = refererUiCode;
        mRefererClassName = refererClassName;
        mEventId = eventId;
        mEventName = eventName;

        // A null eventData is replaced by an empty JsonObject, so code that reads mEventData never
        // needs a null check.
        mEventData = (eventData == null ? new JsonObject() : eventData);
    }

    @Override
    public String toString() {
        // The output leaves out id, mIsFirstDay, mIsFirstTime, mResumeFromBackground,
        // mEventDuration and mDistinctId, so a logged bean does not show those values.
        return "AnalyticsEventBean{" +
                "mUcid='" + mUcid + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mSsid='" + mSsid + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mSdkVersion='" + mSdkVersion + '\'' +
                ", mCityId='" + mCityId + '\'' +
                ", mNetworkType='" + mNetworkType + '\'' +
                ", mIsWifi='" + mIsWifi + '\'' +
                ", mPageTitle='" + mPageTitle + '\'' +
                ", mNetworkProvider='" + mNetworkProvider + '\'' +
                ", mTimestamp=" + mTimestamp +
                ", mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                ", mUiCode='" + mUiCode + '\'' +
                ", mPageClassName='" + mPageClassName + '\'' +
                ", mRefererUiCode='" + mRefererUiCode + '\'' +
                ", mRefererClassName='" + mRefererClassName + '\'' +
                ", mEventId='" + mEventId + '\'' +
                ", mEventName='" + mEventName + '\'' +
                ", mEventData=" + mEventData +
                '}';
    }
}
