/*
 * Turns a flat string map from outside callers into the two objects the client posts: shared
 * parameters and one event item. Each field is looked up by key, and a missing key leaves that
 * field null. Most keys come from DigKey, but some are literal camel-case names (projectId,
 * eventId, appVersion, cityId, time, actionType, packageName, channel) that differ from the short
 * keys DigKey uses for output. The action and ref entries are JSON text parsed into objects; every
 * other value is copied as a string.
 */
package com.cydetec.common.dig;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.json.JsonTools;

import java.util.Map;

public class DigDataAssembleFactory {

    /**
     * Only the listed keys are copied one by one; the whole map is also handed to setDeviceInfo.
     */
    public static DigParams assembleDigParams(Map<String, String> dataMap) {
        DigParams data = new DigParams();

        // 从map 中取出参数，并放到 DigParams 中
        String userAgent = getParamsFromDataMap(dataMap, DigKey.userAgent);
        String ssid = getParamsFromDataMap(dataMap, DigKey.ssid);
        String uuid = getParamsFromDataMap(dataMap, DigKey.uuid);
        String udid = getParamsFromDataMap(dataMap, DigKey.udid);
        String token = getParamsFromDataMap(dataMap, DigKey.token);
        // Read by the literal name "packageName", not DigKey.packageName ("pkg_name"), so a map
        // keyed "pkg_name" leaves the package name null.
        String packageName = getParamsFromDataMap(dataMap, "packageName");
        String channel = getParamsFromDataMap(dataMap, "channel");

        data.setSsid(ssid);
        data.setUserAgent(userAgent);
        data.setUdid(udid);
        data.setUuid(uuid);
        data.setToken(token);
        data.setPkgName(packageName);
        data.setChannel(channel);
        data.setDeviceInfo(dataMap);


        return data;
    }

    public static DigPostItemData assembleDigPostItem(Map<String, String> dataMap) {
        DigPostItemData postItem = new DigPostItemData();

        // Read as "projectId", while DigKey.projectId is "pid"; the value ends up as the item's
        // product id.
        String projectId = getParamsFromDataMap(dataMap, "projectId");
        String event = getParamsFromDataMap(dataMap, DigKey.event);
        String eventId = getParamsFromDataMap(dataMap, "eventId");

        String ssid = getParamsFromDataMap(dataMap, DigKey.ssid);
        String net = getParamsFromDataMap(dataMap, DigKey.net);
        String wifi = getParamsFromDataMap(dataMap, DigKey.wifi);

        String pageTitle = getParamsFromDataMap(dataMap, DigKey.page_title);
        String distinctId = getParamsFromDataMap(dataMap, DigKey.distinct_id);
        String isFirstDay = getParamsFromDataMap(dataMap, DigKey.is_first_day);
        String isFirstTime = getParamsFromDataMap(dataMap, DigKey.is_first_time);
        String resumeFromBackground = getParamsFromDataMap(dataMap, DigKey.resume_from_background);
        String eventDuration = getParamsFromDataMap(dataMap, DigKey.event_duration);
        String netProvider = getParamsFromDataMap(dataMap, DigKey.netProvider);
        String uiCode = getParamsFromDataMap(dataMap, DigKey.uiCode);
        String className = getParamsFromDataMap(dataMap, DigKey.className);
        String refer = getParamsFromDataMap(dataMap, DigKey.refer);
        String referClassName = getParamsFromDataMap(dataMap, DigKey.referClassName);
        String ucid = getParamsFromDataMap(dataMap, DigKey.ucid);
        String appVersion = getParamsFromDataMap(dataMap, "appVersion");
        String cityId = getParamsFromDataMap(dataMap, "cityId");
        String action = getParamsFromDataMap(dataMap, DigKey.action);
        String ref = getParamsFromDataMap(dataMap, DigKey.ref);
        // Looked up as "time", not DigKey.time ("ts").
        String time = getParamsFromDataMap(dataMap, "time");
        String longitude = getParamsFromDataMap(dataMap, DigKey.longitude);
        String latitude = getParamsFromDataMap(dataMap, DigKey.latitude);

        String sdkVersion = getParamsFromDataMap(dataMap, DigKey.sdkVersion);

        String deviceModel = getParamsFromDataMap(dataMap, DigKey.deviceModel);
        String buildType = getParamsFromDataMap(dataMap, DigKey.buildType);
        String osVersion = getParamsFromDataMap(dataMap, DigKey.osVersion);

        String actionType = getParamsFromDataMap(dataMap, "actionType");
        String stt = getParamsFromDataMap(dataMap, DigKey.stt);

        postItem.setSsid(ssid);

        postItem.setProductId(projectId);
        postItem.event = event;
        postItem.setEventId(eventId);

        postItem.setSsid(ssid);
        postItem.setNet(net);
        postItem.setIsWifi(wifi);

        postItem.setPageTitle(pageTitle);
        postItem.setDistinctId(distinctId);
        postItem.setIsFirstDay(isFirstDay);
        postItem.setIsFirstTime(isFirstTime);
        postItem.setResumeFromBackground(resumeFromBackground);
        postItem.setEventDuration(eventDuration);
        postItem.setNetProvider(netProvider);
        postItem.setUiCode(uiCode);
        postItem.setClassName(className);
        postItem.setRefer(refer);
        postItem.setRefererClassName(referClassName);
        postItem.setUcid(ucid);
        postItem.setAppVersion(appVersion);
        postItem.setCityId(cityId);

        postItem.setTime(time);
        postItem.setLongitude(longitude);
        postItem.setLatitude(latitude);
        postItem.setSdkVersion(sdkVersion);

        // Empty text and the literal string "null" in any case are skipped, which leaves action
        // unset instead of attempting a parse.
        if (!TextUtils.isEmpty(action) && !action.equalsIgnoreCase("null")) {
            // Malformed JSON is logged as a warning and dropped, and the rest of the item is still
            // built.
            try {
                postItem.setAction(JsonTools.fromJson(action, JsonObject.class));
            } catch (Exception e) {
                LogUtil.w("DigDataAssembleFactory", "assembleDigPostItem e:" + e + "; action:" + action);
            }
        }

        // Handled like action: skipped when empty or "null", and logged and dropped when the JSON
        // cannot be parsed.
        if (!TextUtils.isEmpty(ref) && !ref.equalsIgnoreCase("null")) {
            try {
                postItem.setRef(JsonTools.fromJson(ref, JsonObject.class));
            } catch (Exception e) {
                LogUtil.w("DigDataAssembleFactory", "assembleDigPostItem e:" + e + "; ref:" + ref);
            }
        }

        postItem.setActionType(actionType);
        postItem.setOsVersion(osVersion);
        postItem.setBuildType(buildType);
        postItem.setDeviceModel(deviceModel);

        postItem.setStt(stt);

        return postItem;
    }


    /**
     * containsKey only guards the lookup; a key mapped to null still returns null.
     */
    private static String getParamsFromDataMap(@NonNull Map<String, String> dataMap, @NonNull String key) {
        if (dataMap.containsKey(key)) {
            return dataMap.get(key);
        }
        return null;
    }

    /**
     * The default applies only when the key is absent; a key present with a null value returns
     * null, not defaultValue.
     */
    public static String getParamsFromDataMap(@NonNull Map<String, String> dataMap, @NonNull String key, String defaultValue) {
        if (dataMap.containsKey(key)) {
            return dataMap.get(key);
        }
        return defaultValue;
    }

}
