package com.cydetec.common.utils.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * System helpers of the common SDKs.
 */
public final class SysUtil {

    private SysUtil() {
    }

    /**
     * @return true when every given permission is granted to the app
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the Android release, e.g. "12"
     */
    public static String getSysVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the CPU ABI the device prefers, e.g. "arm64-v8a"
     */
    public static String getCpuModel() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null && abis.length > 0 && abis[0] != null) {
            return abis[0];
        }
        return Build.CPU_ABI != null ? Build.CPU_ABI : "";
    }
}
