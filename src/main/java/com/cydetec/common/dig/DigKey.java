/*
 * Holds the string keys used to read caller maps and to write upload JSON; as an annotation type,
 * its members are implicitly public static final constants.
 */
package com.cydetec.common.dig;

/**
 * 使用 String 模仿枚举
 */
public @interface DigKey {

    /**
     * The output key is "pid"; the assembler reads the project id from a literal "projectId"
     * instead.
     */
    String projectId = "pid";

    String eventId = "evt";

    String event = "event";

    String actionType = "action_type";

    String appVersion = "v";

    String buildType = "buildType";

    String deviceModel = "deviceModel";

    String osVersion = "osVersion";

    /**
     * Matches the "c" name DigData gives its flavor field, so JSON built by hand and JSON built by
     * Gson agree.
     */
    String channel = "c";

    String device_uid = "device_uid";

    String duid = "duid";

    String lib = "lib";

    String lj_android_id = "lj_android_id";

    String lj_device_id_android = "lj_device_id_android";

    String lj_imei = "lj_imei";

    String manufacturer = "manufacturer";

    String mac_id = "mac_id";

    String model = "model";

    String oaid = "oaid";

    String os = "os";

    String os_version = "os_version";

    /**
     * Same as the name of DigData's pkg_name field.
     */
    String packageName = "pkg_name";

    String screen_height = "screen_height";

    String screen_width = "screen_width";

    String sdkVersion = "sdkVersion";

    String udid = "udid";

    String uuid = "uuid";

    String userAgent = "userAgent";

    String latitude = "latitude";

    String longitude = "longitude";

    /**
     * The output key is "ts"; input maps use "time".
     */
    String time = "ts";

    String netProvider = "netProvider";

    String net = "net";
    String wifi = "wifi";

    String className = "className";
    String referClassName = "referClassName";
    String refer = "refer";
    String uiCode = "uiCode";

    String action = "action";

    String ref = "ref";

    /**
     * 网络点名称
     */
    String ssid = "ssid";

    /**
     * page_title 页面title
     */
    String page_title = "page_title";
    /**
     * distinct_id
     */
    String distinct_id = "distinct_id";
    /**
     * 是否是第一天
     */
    String is_first_day = "is_first_day";
    /**
     * 是否是第一次
     */
    String is_first_time = "is_first_time";
    String stt = "stt";
    /**
     * 当前事件时长
     */
    String event_duration = "event_duration";
    /**
     * 是否是从后台恢复
     */
    String resume_from_background = "resume_from_background";

    String cityId = "cid";
    String ucid = "ucid";
    String token = "token";

}
