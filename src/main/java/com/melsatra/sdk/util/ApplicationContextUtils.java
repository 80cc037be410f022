/*
 * Keeps one process-wide Application reference. setApplicationContext must run before
 * getApplicationContext, because that method dereferences it directly.
 */
package com.melsatra.sdk.util;

import android.app.Application;
import android.content.Context;

public class ApplicationContextUtils {

    private static Application sApplication;

    public static void setApplicationContext(Application app) {
        sApplication = app;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getApplicationContext() {
        // Throws NullPointerException if no Application has been set yet.
        return sApplication.getApplicationContext();
    }

}
