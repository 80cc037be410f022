/*
 * Reads the host app's package name and version name once, in the static initializer on first use
 * of the class, and then serves the cached values. If the package lookup fails, the error is
 * logged and the version stays empty.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cydetec.common.utils.ContextHolder;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

/**
 * 设备相关基础信息，如APP包名/版本信息等
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    private static final String PACKAGE_NAME;
    private static final String APP_VERSION;

    static {
        // The result is dereferenced at once, so the class must first be touched only after the
        // holder has the application context.
        Context context = ContextHolder.appContext();

        PACKAGE_NAME = context.getPackageName();

        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(PACKAGE_NAME, 0);
            versionName = pi.versionName;
        } catch (Throwable throwable) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.e(TAG, "analytics: get package info failed", throwable);
            }
        }
        APP_VERSION = versionName;
    }

    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    public static String getAppVersion() {
        return APP_VERSION;
    }

}
