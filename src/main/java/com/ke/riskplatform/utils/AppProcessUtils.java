/*
 * Declares only native static methods. Four of them return lists of
 * DeviceInfoDCollector.AppInfoBean from a Context, and one returns a list of SysProcessBean
 * entries.
 */
package com.ke.riskplatform.utils;

import android.content.Context;

import androidx.annotation.RequiresApi;

import com.ke.riskplatform.collector.DeviceInfoDCollector;

import java.util.List;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class AppProcessUtils {
    static {
        StubApp.interface11(33232);
    }

    @RequiresApi
    public static native List<DeviceInfoDCollector.AppInfoBean> f(Context context);

    public native static String a(int i);

    public native static List<DeviceInfoDCollector.AppInfoBean> b(Context context);

    public static native List<DeviceInfoDCollector.AppInfoBean> d(Context context);

    public native static List<DeviceInfoDCollector.AppInfoBean> e(Context context);

    public native static List<SysProcessBean> c();

    /**
     * Plain holder that pairs a numeric process id with its process name. The fields are public
     * and are not checked.
     */
    public static class SysProcessBean {
        public int pid;
        public String processName;
    }
}
