/*
 * Builds a snapshot of device, app and session facts for one batch. newInstanceAndFilling reads
 * every field from the APM helpers at the moment it is called and stamps that moment in epoch
 * milliseconds. Two beans built at different times can therefore differ in session ids or network
 * type.
 */
package com.ke.trafficstats.bean;

import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQNetworkUtils;

/**
 * Device, app and session a batch of recorded calls belongs to.
 */
public class LJTSContextBean {
    public String udid;
    public String idfi;
    public String sid;
    public String ssid;
    public String platform;
    public String os_version;
    public String model;
    public String package_name;
    public String app_version;
    public String build_version;
    public String net_type;
    public long timestamp;

    public static LJTSContextBean newInstanceAndFilling() {
        LJTSContextBean bean = new LJTSContextBean();
        bean.udid = LJQDigDependencyManager.getUdid();
        bean.idfi = LJQDigDependencyManager.getIdfi();
        // If the common data helper throws, sid and ssid stay null and the rest of the bean is
        // still filled.
        try {
            bean.sid = LJQCommonDataHelper.getInstance().getSid();
            bean.ssid = LJQCommonDataHelper.getInstance().getSsid();
        } catch (Throwable ignored) {
            // not initialised yet
        }
        // A fixed value; the remaining fields come from the system and network helpers.
        bean.platform = "android";
        bean.os_version = LJQSysUtil.getOSVersion();
        bean.model = LJQSysUtil.getModel();
        bean.package_name = LJQSysUtil.getPackageName(LJQUploadUtils.getAppContext());
        bean.app_version = LJQSysUtil.getReleaseVersion();
        bean.build_version = LJQSysUtil.getBuildVersion();
        bean.net_type = LJQNetworkUtils.getNetworkState(LJQUploadUtils.getAppContext());
        // Set last, after every other field has been read.
        bean.timestamp = System.currentTimeMillis();
        return bean;
    }
}
