/*
 * Takes a snapshot of installed application info once, at construction time, and keeps it in
 * installedApps for later use. The query goes through a privacy compliance hook rather than
 * calling PackageManager directly, and it only runs when the permission checks in
 * PermissionsCheckUtils allow it.
 */
package com.ke.riskplatform.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ke.common.mobiledataprivacycompliance.MobileDataPrivacyComplianceHook;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

import sulpnoisnemid.eeslaer.moc.StubApp;

//app 信息的manager
public class AppInfoManager {
    /**
     * Stays null when packageManager is null, when both permission checks return true, or when the
     * query throws.
     */
    public List<ApplicationInfo> installedApps;
    static {
        StubApp.interface11(33230);
    }

    public AppInfoManager(Context context, PackageManager packageManager) {
        AppMethodBeat.i(13194);
        if (packageManager != null) {
            try {
                // Queries only when at least one of the two native checks returns false. When both
                // return true, installedApps stays null.
                if (!PermissionsCheckUtils.a(context) || !PermissionsCheckUtils.c(context, "com.android.permission.GET_INSTALLED_APPS")) {
                    this.installedApps = MobileDataPrivacyComplianceHook.getInstalledApplications(packageManager, 8192);
                }
            } catch (Throwable e) {
                // Any Throwable, including a SecurityException, is printed and swallowed, so the
                // query can never make construction fail.
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(13194);
    }


    //按包名， 获取的内部的ApplicationInfo
    public native ApplicationInfo a(String str);
}
