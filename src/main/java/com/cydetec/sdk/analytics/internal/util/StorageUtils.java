/*
 * Builds analytics event beans filled with app version, network, user and host-provided fields.
 * newAnalyticsEventBean sets these common fields. newAnalyticsEventBeanForExternalEvent starts
 * from it and adds the current time and the current and previous page from ActivityStateManager.
 * getConnectionType turns the numeric network state into the label stored in the bean.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydetec.common.dig.DigUtils;
import com.cydetec.common.dig.sensors.MySensorsDataAPI;
import com.cydetec.common.utils.ContextHolder;
import com.cydetec.common.utils.base.NetworkUtil;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.dependency.AnalyticsSdkDependency;
import com.cydetec.sdk.analytics.internal.appstate.lifecycle.ActivityStateManager;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * 事件存储相关辅助类
 */
public class StorageUtils {

    public static AnalyticsEventBean newAnalyticsEventBean() {
        Context context = ContextHolder.appContext();

        String provider = DigUtils.getNetworkProvider(context);

        int networkState = NetworkUtil.getConnectionType(context);
        // The int is narrowed to a byte, so only its low eight bits choose the label. For example,
        // state 1 gives "wifi", and so the wifi flag becomes "1".
        String network = getConnectionType((byte) networkState);
        boolean isWifi = TextUtils.equals(network, "wifi");

        boolean isFirstDay = MySensorsDataAPI.getInstance().isFirstDay();
        String distinctId = MySensorsDataAPI.getInstance().getLoginId();
        // The login id is used first; when it is null or empty, the distinct id is used instead.
        if (TextUtils.isEmpty(distinctId)) {
            distinctId = MySensorsDataAPI.getInstance().getDistinctId();
        }
        AnalyticsSdkDependency dep = AnalyticsSdk.getDependency();
        AnalyticsEventBean eventBean;
        // With no registered dependency, the ucid, product code, ssid and city fields stay null,
        // and every other argument is the same as in the other branch.
        if (dep == null) {
            eventBean = new AnalyticsEventBean(DeviceUtils.getAppVersion(),
                    "2.2.0",
                    null,   // ucid
                    null,   // product_code
                    null,   // ssid
                    null,   // city_id
                    network,
                    isWifi ? "1" : "0",
                    provider,
                    0L,
                    0,
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    isFirstDay ? "1" : "0",
                    null,
                    null,
                    null,
                    distinctId,
                    null);
        } else {
            // Only these four values, read from the dependency, differ from the branch above.
            String ucid = dep.getUcid();
            String productCode = dep.getProductId();
            String ssid = dep.getSsid();
            String cityID = dep.getCityId();
            eventBean = new AnalyticsEventBean(DeviceUtils.getAppVersion(),
                    "2.2.0",
                    ucid,
                    productCode,
                    ssid,
                    cityID,
                    network,
                    isWifi ? "1" : "0",
                    provider,
                    0L,
                    0,
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    isFirstDay ? "1" : "0",
                    null,
                    null,
                    null,
                    distinctId,
                    null);
        }

        return eventBean;
    }

    public static AnalyticsEventBean newAnalyticsEventBeanForExternalEvent() {
        AnalyticsEventBean eventBean = newAnalyticsEventBean();

        // Set after construction from live state: the event time and the current page, with the
        // referer taken from the previous page that the state manager recorded.
        eventBean.mTimestamp = AnalyticsTools.getEventTime();
        ActivityStateManager asm = ActivityStateManager.getInstance();
        eventBean.mUiCode = asm.getCurrentUiCode();
        eventBean.mPageClassName = asm.getCurrentActivityClass();
        eventBean.mRefererUiCode = asm.getPreviousUiCode();
        eventBean.mRefererClassName = asm.getPreviousActivityClass();

        return eventBean;
    }


    /**
     * Codes 1 to 4 map to "wifi", "2g", "3g" and "4g", and 99 maps to "disconnected". Any other
     * code, such as 0 or 5, gives "unknown".
     */
    private static String getConnectionType(byte type) {
        switch (type) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case 99:
                return "disconnected";
            default:
                break;
        }

        return "unknown";
    }
}
