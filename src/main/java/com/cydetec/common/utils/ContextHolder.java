package com.cydetec.common.utils;

import android.content.Context;

/**
 * Holds the application context for the common SDKs. Set by the app at start
 * (App.onCreate) and by CommonSdk.init.
 */
public final class ContextHolder {

    private static volatile Context sAppContext;

    private ContextHolder() {
    }

    public static void setAppContext(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sAppContext = app != null ? app : context;
    }

    public static Context appContext() {
        return sAppContext;
    }
}
