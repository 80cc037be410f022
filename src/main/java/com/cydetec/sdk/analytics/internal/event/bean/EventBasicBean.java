/*
 * Copies the common fields of one tracking event (timestamp, coordinates and page state from an
 * ActivityStateBean) into an AnalyticsEventBean when fillAnalyticsEventField is called. All fields
 * are final and set once in the constructor. When AnalyticsSdk reports tracking version 2 support,
 * the fill step also merges the page's base parameters into the event's JSON data and stamps a
 * tracking_ver of "2.0". Otherwise the JSON data is not touched here. ViewEventBasicBean wraps
 * this bean and calls its fill method before writing its own keys.
 */
package com.cydetec.sdk.analytics.internal.event.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cydetec.common.utils.base.StringUtil;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.bean.UniqIdBean;
import com.cydetec.sdk.analytics.internal.event.AnalyticsEventBeanGenerator;
import com.cydetec.sdk.analytics.internal.event.state.ActivityStateBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Description: 事件的基本属性，每条埋点事件都携带
 */
public class EventBasicBean implements AnalyticsEventBeanGenerator {
    private static final String TAG = "EventBasicBean";
    /**
     * Written under KEY_TRACKING_VERION into the event data, but only on the version-2 path.
     */
    public static final String VALUE_TRACKING_VERION = "2.0";
    public static final String KEY_TRACKING_VERION = "tracking_ver";
    public static final String KEY_UICODE = "uicode";

    public final long mTimestamp;                         // 事件发生的时间
    public final double mLongitude;                       // 经度
    public final double mLatitude;                        // 纬度

    @NonNull
    public final ActivityStateBean mActivityStateBean;    // state

    /**
     * Convenience constructor that takes the event time from AnalyticsTools.getEventTime() when
     * the bean is built, not when it is later filled.
     */
    public EventBasicBean(@NonNull ActivityStateBean activityStateBean, double longitude, double latitude) {
        this(AnalyticsTools.getEventTime(), longitude, latitude, activityStateBean);
    }

    public EventBasicBean(long timestamp,
                           double longitude,
                           double latitude,
                           @NonNull ActivityStateBean activityStateBean) {
        mTimestamp = timestamp;
        mLongitude = longitude;
        mLatitude = latitude;
        mActivityStateBean = activityStateBean;
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        // The UI codes, class names, coordinates and timestamp overwrite the target
        // unconditionally, even when null. Product id and page title are copied only when
        // non-null, so a value already in eventBean is kept in that case.
        eventBean.mTimestamp = mTimestamp;

        eventBean.mUiCode = mActivityStateBean.mCurrentUiCode;
        if (mActivityStateBean.mCurrentPid != null) {
            eventBean.mProductId = mActivityStateBean.mCurrentPid;
        }

        if (mActivityStateBean.mCurrentPageTitle != null) {
            eventBean.mPageTitle = mActivityStateBean.mCurrentPageTitle;
        }
        // Base parameters are merged only when the map is non-empty and mEventData already exists.
        // A null mEventData also skips the tracking_ver stamp below.
        if (AnalyticsSdk.isAppSupportTraceVersion2()) {
            // 设置basePage业务参数
            if (mActivityStateBean.mBasePageParams != null &&
                    mActivityStateBean.mBasePageParams.size() > 0 &&
                    eventBean.mEventData != null) {
                 for (Map.Entry<String, Object> entry :mActivityStateBean.mBasePageParams.entrySet() ) {
                     // The "uniqids" entry is serialized as a List<UniqIdBean> JSON tree. If that
                     // fails, the stack trace is printed and the entry is dropped; either way the
                     // loop continues without the type checks below.
                     if (TextUtils.equals(entry.getKey(),"uniqids")) {
                         try {
                             Type usersType = new TypeToken<List<UniqIdBean>>() {}.getType();
                             eventBean.mEventData.add(entry.getKey(), GsonUtils.getGsonInstance().toJsonTree(entry.getValue(),usersType));
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                         continue;
                     }

                     // Other values are kept only if they are a String (added as a JSON string) or
                     // a JsonElement (added as is). Any other type, such as an Integer 5, is
                     // skipped silently. Since JsonObject.add replaces existing keys, a base
                     // parameter overrides an event-data value with the same key.
                     if (entry.getValue() instanceof String) {
                         eventBean.mEventData.addProperty(entry.getKey(), entry.getValue().toString());
                         continue;
                     }
                     if(entry.getValue() instanceof JsonElement) {
                         eventBean.mEventData.add(entry.getKey(), (JsonElement)entry.getValue());
                         continue;
                     }
                 }
            }
            // 设置2.0版本的埋点参数
            if (eventBean.mEventData != null) {
                // Stamped after the base parameters, so a base parameter named "tracking_ver" ends
                // up as "2.0".
                eventBean.mEventData.addProperty(KEY_TRACKING_VERION, VALUE_TRACKING_VERION);
            }
        }

        eventBean.mPageClassName = mActivityStateBean.mCurrentActivity;

        // The referer fields come from the previous UI code and activity held in the state bean.
        eventBean.mRefererUiCode = mActivityStateBean.mPreviousUiCode;
        eventBean.mRefererClassName = mActivityStateBean.mPreviousActivity;

        eventBean.mLongitude = mLongitude;
        eventBean.mLatitude = mLatitude;
    }

    @Override
    public String toString() {
        // Shows the timestamp through formatFormalTime, followed by the coordinates and the state
        // bean's own toString.
        return StringUtil.format("%s, long:%f, lat:%f, ActivityState:%s", AnalyticsTools.formatFormalTime(mTimestamp),
                mLongitude, mLatitude, mActivityStateBean);
    }
}
