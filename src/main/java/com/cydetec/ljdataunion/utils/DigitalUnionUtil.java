/*
 * Answers startup questions for the data-union module: whether the app was just installed, whether
 * the saved configuration has expired, whether the host reports debug mode, and which user id to
 * attach. getUcid keeps the last id it parsed in a static field and returns it when no map is
 * supplied.
 */
package com.cydetec.ljdataunion.utils;

import android.content.Context;

import com.cydetec.ljdataunion.DigitalUnionManager;
import com.cydetec.ljdataunion.listener.DigitalUnionDependency;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Map;

public class DigitalUnionUtil {
    /**
     * Last parsed id; 0 until a map holding key_ucid has been seen.
     */
    private static long sCachedUcid;

    public static boolean isFirstStart(Context context) {
        AppMethodBeat.i(39439);
        if (SharedPreferenceManager.getInstance(context).isJustInstall()) {
            AppMethodBeat.o(39439);
            return true;
        }
        AppMethodBeat.o(39439);
        return false;
    }

    public static boolean isOverdue(Context context) {
        AppMethodBeat.i(39446);
        long lastConfigTime = SharedPreferenceManager.getInstance(context).getLastConfigTime();
        int expireTime = SharedPreferenceManager.getInstance(context).getExpireTime();
        // Elapsed milliseconds become whole seconds before the comparison, so expireTime is read
        // as seconds: saved at 1,000,000 ms and now 1,090,000 ms gives 90, which is overdue for an
        // expireTime of 60.
        if ((System.currentTimeMillis() - lastConfigTime) / 1000 >= expireTime) {
            AppMethodBeat.o(39446);
            return true;
        }
        AppMethodBeat.o(39446);
        return false;
    }

    public static boolean isDebug() {
        AppMethodBeat.i(39449);
        DigitalUnionDependency digitalUnionDependency = DigitalUnionManager.getDependency();
        // Without a registered dependency, debug mode is reported as false.
        if (digitalUnionDependency != null) {
            boolean z = digitalUnionDependency.isDebug();
            AppMethodBeat.o(39449);
            return z;
        }
        AppMethodBeat.o(39449);
        return false;
    }

    public static long getUcid(Map<String, Object> extInfo) {
        AppMethodBeat.i(39470);
        if (extInfo == null) {
            long j = sCachedUcid;
            AppMethodBeat.o(39470);
            return j;
        } else {
            // Accepts String, Long or Integer values; a non-numeric string is logged and, like a
            // missing key or any other type, leaves the previous cached id unchanged.
            if (extInfo.get("key_ucid") instanceof String) {
                try {
                    sCachedUcid = Long.valueOf((String) extInfo.get("key_ucid"));
                } catch (NumberFormatException e) {
                    LogUtil.e(e.getMessage());
                }
            } else if (extInfo.get("key_ucid") instanceof Long) {
                sCachedUcid = Long.valueOf((Long) extInfo.get("key_ucid"));
            } else if (extInfo.get("key_ucid") instanceof Integer) {
                sCachedUcid = Long.valueOf((Integer) extInfo.get("key_ucid"));
            }

            long j = sCachedUcid;
            AppMethodBeat.o(39470);
            return j;
        }
    }
}
