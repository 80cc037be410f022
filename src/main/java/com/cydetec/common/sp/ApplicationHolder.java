package com.cydetec.common.sp;

import android.content.Context;

/**
 * Holds the application context for the multi-process SharedPreferences
 * (set by SharedPreferencesManager.init).
 */
public final class ApplicationHolder {

    private static volatile Context sContext;

    private ApplicationHolder() {
    }

    public static void set(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context get() {
        return sContext;
    }
}
