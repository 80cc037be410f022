/*
 * Builds one snapshot of device and session values that goes along with uploaded events. The
 * constructor fills the public device fields at once, using DigUtils and DeviceUtil lookups plus
 * Build constants and display metrics. The private session fields (channel, token, ids, user
 * agent) stay null until their setters run. setDeviceInfo can then replace device fields with
 * values from a caller's map. Other classes read and write the public fields directly, as
 * DigParamsCache does when it copies a snapshot.
 */
package com.cydetec.common.dig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cydetec.common.utils.ContextHolder;
import com.cydetec.common.utils.device.DeviceUtil;

import java.util.Map;

public class DigParams {
    private String mChannel;

    private String mUdid;

    private String mUuid;

    private String mSsid;

    private String mToken;

    private String mPkgName;

    private String mUserAgent;

    /**
     * Chosen in initDeviceInfo: the IMEI when it is non-empty, otherwise the DeviceUtil device id.
     * If both are empty, the field keeps whatever it held before, which is null on a fresh object.
     */
    public String device_uid;

    public String lj_imei;

    public String lj_android_id;

    public String lj_device_id_android;

    public String mac_id;

    public String duid;

    public String oaid;

    public String lib;

    public String manufacturer;

    public String model;

    public String os;

    public String os_version;

    public String screen_height;

    public String screen_width;

    /**
     * The context comes from ContextHolder, so that holder must already hold the application
     * context before any DigParams or DigParamsCache is built. Every new instance runs the full
     * device lookup.
     */
    public DigParams() {
        initDeviceInfo(ContextHolder.appContext());
    }

    public String getChannel() {
        return mChannel;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getToken() {
        return mToken;
    }

    public String getUdid() {
        return mUdid;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * The IMEI and the DeviceUtil id must be read first, because device_uid is chosen from them.
     * The method is public, so it can be run again with another context, and it overwrites every
     * device field it sets.
     */
    public void initDeviceInfo(Context context) {
        lj_device_id_android = DeviceUtil.getDeviceID(context);
        lj_imei = DigUtils.getIMEI(context);
        duid = DigUtils.getDuId();
        oaid = DigUtils.getOaId();
        // For example, IMEI "" and device id "abc" give device_uid "abc". IMEI "123" wins over any
        // device id.
        if (!TextUtils.isEmpty(lj_imei)) {
            device_uid = lj_imei;
        } else if (!TextUtils.isEmpty(lj_device_id_android)) {
            device_uid = lj_device_id_android;
        }
        lj_android_id = DigUtils.getAndroidID(context);
        mac_id = DigUtils.getMacAddress(context);
        lib = "Android";
        // A null manufacturer or OS release becomes "UNKNOWN". The model uses an emptiness check,
        // so "" also becomes "UNKNOWN", and other values are trimmed, e.g. " Pixel 5 " becomes
        // "Pixel 5".
        manufacturer = Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER;
        model = TextUtils.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL.trim();
        os = "Android";
        os_version = Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE;
        // Screen size is stored as a decimal pixel string from the display metrics at the time of
        // the call, e.g. 2340 becomes "2340".
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screen_height = dm.heightPixels + "";
        screen_width = dm.widthPixels + "";
    }

    public void setChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * A null or empty map returns at once and leaves everything unchanged. Otherwise each of the
     * fourteen device fields is looked up under a key spelled like the field, with its current
     * value passed along. The session fields are never touched here.
     */
    public void setDeviceInfo(Map<String, String> deviceInfo) {
        if (deviceInfo == null || deviceInfo.isEmpty()) {
            return;
        }
        // device_uid comes from its own key and is not recomputed, so supplying only "lj_imei"
        // leaves device_uid as it was.
        device_uid = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "device_uid", device_uid);
        lj_imei = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "lj_imei", lj_imei);
        lj_android_id = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "lj_android_id", lj_android_id);
        lj_device_id_android = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "lj_device_id_android", lj_device_id_android);
        mac_id = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "mac_id", mac_id);
        duid = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "duid", duid);
        oaid = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "oaid", oaid);
        lib = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "lib", lib);
        manufacturer = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "manufacturer", manufacturer);
        model = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "model", model);
        os = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "os", os);
        os_version = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "os_version", os_version);
        screen_height = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "screen_height", screen_height);
        screen_width = DigDataAssembleFactory.getParamsFromDataMap(deviceInfo, "screen_width", screen_width);
    }

    public void setPkgName(String mPkgName) {
        this.mPkgName = mPkgName;
    }

    public void setSsid(String mSsid) {
        this.mSsid = mSsid;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setUdid(String mUdid) {
        this.mUdid = mUdid;
    }

    public void setUserAgent(String mUserAgent) {
        this.mUserAgent = mUserAgent;
    }

    public void setUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    /**
     * Used for logging. Each value appears in its string form, and a null prints as null.
     */
    @Override
    public String toString() {
        return "DigParams{" +
                "mChannel='" + mChannel + '\'' +
                ", mUdid='" + mUdid + '\'' +
                ", mUuid='" + mUuid + '\'' +
                ", mSsid='" + mSsid + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mPkgName='" + mPkgName + '\'' +
                ", mUserAgent='" + mUserAgent + '\'' +
                ", device_uid='" + device_uid + '\'' +
                ", lj_imei='" + lj_imei + '\'' +
                ", lj_android_id='" + lj_android_id + '\'' +
                ", lj_device_id_android='" + lj_device_id_android + '\'' +
                ", mac_id='" + mac_id + '\'' +
                ", oaid='" + oaid + '\'' +
                ", lib='" + lib + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", os_version='" + os_version + '\'' +
                ", screen_height='" + screen_height + '\'' +
                ", screen_width='" + screen_width + '\'' +
                '}';
    }
}
