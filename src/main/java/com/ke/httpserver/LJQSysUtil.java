/*
 * Gives APM reports device facts read from Build and app versions read from the PackageManager.
 * The version lookups go through the app context that LJQUploadUtils holds and return "" when that
 * context or the package info is missing. The Build-based methods read static fields directly.
 */
package com.ke.httpserver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Device and app facts for the APM reports.
 */
public final class LJQSysUtil {

    private LJQSysUtil() {
    }

    public static String getPackageName(Context context) {
        return context != null ? context.getPackageName() : "";
    }

    /**
     * Any lookup failure, such as a missing package, is caught and turned into null, which the
     * callers map to "".
     */
    private static PackageInfo packageInfo() {
        Context context = com.ke.httpserver.upload.LJQUploadUtils.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the app's versionName
     */
    public static String getReleaseVersion() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * @return the app's versionCode
     */
    public static String getBuildVersion() {
        PackageInfo info = packageInfo();
        // versionCode is turned into text, so 120 gives "120".
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSysVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getMarketName(Context context) {
        // The context is not used. The result joins manufacturer and model with a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getCpuArchitecture() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first entry is the preferred ABI. An empty or null list gives "".
        return abis != null && abis.length > 0 ? abis[0] : "";
    }
}
