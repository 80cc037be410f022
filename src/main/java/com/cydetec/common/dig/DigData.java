/*
 * Holds the device and app fields shared by every event in an upload. Gson serializes each field
 * under its own name unless an annotation renames it. Channel and package name go out as "c" and
 * "pkg_name", the same keys DigKey uses when JSON is built by hand.
 */
package com.cydetec.common.dig;

import com.google.gson.annotations.SerializedName;

public abstract class DigData {

    /**
     * 渠道号
     */
    @SerializedName("c")
    private String flavor;
    /**
     * 包名
     */
    @SerializedName("pkg_name")
    public String pkgName;

    /**
     * device_uid,设备号信息
     */
    public String device_uid;
    /**
     * 唯一标示
     */
    public String duid;

    /**
     * lj_android_id，唯一标示android_id
     */
    public String lj_android_id;

    /**
     * lj_device_id_android，唯一标示android_device_id
     */
    public String lj_device_id_android;

    /**
     * imei，唯一标示
     */
    public String lj_imei;

    /**
     * SDK 类型
     */
    public String lib;

    /**
     * 设备制造商
     */
    public String manufacturer;

    /**
     * 设备型号
     */
    public String model;

    /**
     * oaid,标示匿名设备身份
     */
    public String oaid;

    /**
     * mac_id
     */
    public String mac_id;

    /**
     * 操作系统类型
     */
    public String os;

    /**
     * 操作系统版本号
     */
    public String os_version;

    /**
     * 屏幕高度（像素值）
     */
    public String screen_height;

    /**
     * 屏幕宽度（像素值）
     */
    public String screen_width;

    /**
     * udid and uuid can be reached only through their accessors, but Gson still writes them under
     * their field names.
     */
    private String udid;

    private String uuid;

    public String getFlavor() {
        return flavor;
    }

    /**
     * Returns null and neither reads nor sets flavor.
     */
    public String initFlavor() {
        return null;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getUdid() {
        return udid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
