/*
 * Static helpers that read facts about the running app and device through the Context's
 * PackageManager. The model lookup depends on the permission check. Both the check and the version
 * lookup turn any thrown exception into a fallback value, so nothing escapes to the caller.
 */
package com.calroto.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtil {

    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        PackageManager pm = context.getPackageManager();
        try {
            // The permission is checked against this app's own package name, so the answer
            // describes the calling app and not some other package.
            int check = pm.checkPermission(permission, context.getPackageName());
            hasPermission = (check == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            return false;
        }
        return hasPermission;
    }

    public static String getDeviceModel(Context context) {
        StringBuilder mBuilder = new StringBuilder();
        // When the phone-state permission is missing the method returns null, not an empty string,
        // so callers must check for null.
        if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            mBuilder.append(Build.BRAND).append(" ").append(Build.MODEL);
            return mBuilder.toString();
        }
        return null;
    }

    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }

        String versionName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName ;
            // A null or empty versionName both come back as "". An exception from the lookup
            // returns the initial "", so callers only ever need to test for empty.
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            } else {
                return "";
            }
        } catch (Exception e) {
            return versionName;
        }
    }
}
