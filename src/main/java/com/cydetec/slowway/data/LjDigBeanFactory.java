/*
 * Assembles the upload payload for tracked events. App and device details plus config-derived
 * version marks go into an LjDigRequestBean, and the event list is attached either as a bean or as
 * a finished JSON string; the list can be given as a JSON array string or a parsed JsonArray. The
 * string and array overloads of each packer share the same empty-input rule, then packBaseDigBean
 * builds the common header by calling packAppBean and packDeviceBean. App details are cached in a
 * static field after the first call, while device details are read again on every call.
 */
package com.cydetec.slowway.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cydetec.common.utils.device.DeviceUtil;
import com.cydetec.common.utils.system.AppUtil;
import com.cydetec.slowway.LjDigConfigWithPublicParams;
import com.cydetec.slowway.LjDigUploaderConfig;

import java.util.Map;

public class LjDigBeanFactory {

    private static final String TAG = "LjDigBeanFactory";

    /**
     * Filled once by packAppBean and then returned to every caller, so package and version values
     * stay as first read for the life of the process.
     */
    private static LjDigAppBean sAppBean;

    public static synchronized LjDigAppBean packAppBean(Context context) {
        if (sAppBean != null) {
            return sAppBean;
        }
        LjDigAppBean appBeanInfo = new LjDigAppBean();
        appBeanInfo.identifier = AppUtil.getPackageName(context);
        appBeanInfo.releaseVer = AppUtil.getVersionName(context);
        // channel is not set here, so it stays null, and Gson leaves it out of the JSON by
        // default.
        appBeanInfo.buildVer = AppUtil.getVersionCode(context);
        sAppBean = appBeanInfo;
        return appBeanInfo;
    }

    /**
     * A null configuration gives empty strings for cydetec_base_framework and sdkVer and leaves
     * pubParams null.
     */
    public static LjDigRequestBean packBaseDigBean(Context context, LjDigUploaderConfig configuration) {
        LjDigRequestBean baseInfoBean = new LjDigRequestBean();
        baseInfoBean.cydetec_base_framework = configuration == null ? "" : configuration.getDataUnifiedMark();
        baseInfoBean.platform = LjDigRequestBean.PLATFORM_VALUE;
        baseInfoBean.app = packAppBean(context);
        baseInfoBean.device = packDeviceBean(context);
        baseInfoBean.digSdkVer = "1.0.1";

        // 埋点数据包的版本号
        baseInfoBean.sdkVer = configuration == null ? "" : configuration.getSdkVersion();

        // 自定义公共参数
        if (configuration instanceof LjDigConfigWithPublicParams) {
            LjDigConfigWithPublicParams extendConfiguration = (LjDigConfigWithPublicParams) configuration;
            baseInfoBean.pubParams = extendConfiguration.customPublicParams();
        }

        return baseInfoBean;
    }

    public static synchronized LjDigDeviceBean packDeviceBean(Context context) {
        LjDigDeviceBean deviceInfo = new LjDigDeviceBean();
        deviceInfo.brand = Build.BRAND;
        deviceInfo.model = Build.MODEL;
        deviceInfo.osReleaseVer = Build.VERSION.RELEASE;
        deviceInfo.osBuildVer = String.valueOf(Build.VERSION.SDK_INT);
        deviceInfo.udid = DeviceUtil.getDeviceID(context);
        deviceInfo.imei = DeviceUtil.getIMEI(context);
        deviceInfo.androidId = DeviceUtil.getAndroidID(context);
        deviceInfo.macAddress = DeviceUtil.getMacAddress(context);
        return deviceInfo;
    }

    /**
     * 带参构造JSON对象
     */
    public static LjDigRequestBean packDigBean(Context context, LjDigUploaderConfig configuration, @NonNull String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // json解析事件数据
        JsonParser jsonParser = new JsonParser();
        // Input that is malformed or not a JSON array makes the parser throw instead of returning
        // null; an empty array such as "[]" passes here and then returns null in the JsonArray
        // overload.
        JsonArray jsonArray = jsonParser.parse(data).getAsJsonArray();

        return packDigBean(context, configuration, jsonArray);
    }

    public static String packDigBeanJson(Context context, LjDigUploaderConfig configuration, @NonNull String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // json解析事件数据
        JsonParser jsonParser = new JsonParser();
        JsonArray jsonArray = jsonParser.parse(data).getAsJsonArray();

        return packDigBeanJson(context, configuration, jsonArray);
    }


    /**
     * 带参构造JSON对象
     */
    public static LjDigRequestBean packDigBean(Context context, LjDigUploaderConfig configuration, @NonNull JsonArray jsonArray) {
        if (jsonArray == null || jsonArray.size() == 0) {
            return null;
        }
        LjDigRequestBean baseInfoBean = packBaseDigBean(context, configuration);
        baseInfoBean.list = jsonArray;
        return baseInfoBean;
    }

    public static String packDigBeanJson(Context context, LjDigUploaderConfig configuration, @NonNull JsonArray jsonArray) {
        if (jsonArray == null || jsonArray.size() == 0) {
            return null;
        }
        LjDigRequestBean baseInfoBean = packBaseDigBean(context, configuration);
        Gson gson = new Gson();
        // Round-trips the bean through Gson to get an editable JsonObject; pubParams is transient,
        // so it is absent here and its entries are merged by hand below.
        JsonObject jsonObject = new JsonParser().parse(gson.toJson(baseInfoBean)).getAsJsonObject();

        Map<String, String> customPublicParams = baseInfoBean.pubParams;
        if (customPublicParams != null && !customPublicParams.isEmpty()) {
            for (Map.Entry<String, String> entry : baseInfoBean.pubParams.entrySet()) {
                try {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        // Entries become top-level keys, and addProperty replaces an existing key:
                        // pubParams {"platform":"x","uid":""} overwrites platform with "x" and
                        // skips uid because its value is empty.
                        jsonObject.addProperty(entry.getKey(), entry.getValue());
                    }
                } catch (Throwable e) {
                    String message = "packDigBeanJson e:" + e.toString();
                }
            }
        }

        jsonObject.remove("pubParams");
        // Added last, so the event array takes the list key even when a public parameter is also
        // named list.
        jsonObject.add("list", jsonArray);
        return jsonObject.toString();
    }
}
