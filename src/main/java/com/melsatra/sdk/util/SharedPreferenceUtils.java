package com.melsatra.sdk.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The SDK's stored settings (keys in FrameworksAppConstants.SharePreferenceKey and per-class keys
 * such as the style filters' last use time), kept in the application's default preferences.
 */
public class SharedPreferenceUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationContextUtils.getApplicationContext());
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
