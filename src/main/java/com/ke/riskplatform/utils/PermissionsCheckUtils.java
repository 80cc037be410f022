/*
 * Permission checks run in native code. AppInfoManager calls a and c, and it queries installed
 * apps when either one returns false.
 */
package com.ke.riskplatform.utils;

import android.content.Context;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class PermissionsCheckUtils {

    static {
        StubApp.interface11(33235);
    }

    //检测是否已经具有读取app信息的权限
    public native static boolean a(Context context);

    //检测是传入权限，是否已经包含在 手机的权限里
    public native static boolean b(Context context, String permission);

    /**
     * Takes any number of permission names; AppInfoManager passes a single one.
     */
    public native static boolean c(Context context, String... permissions);
}
