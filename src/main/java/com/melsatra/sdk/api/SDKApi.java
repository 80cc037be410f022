package com.melsatra.sdk.api;

import android.content.Context;

import com.melsatra.sdk.util.ApplicationContextUtils;

import java.io.File;

/**
 * Entry of the 360-camera SDK. It holds the main directory under which the SDK's other directories
 * are made (FrameworksAppConstants.Constants.DIR_MAIN_*, joined by plain concatenation, so it ends
 * in '/'): the application's external files directory, or its internal files directory when no
 * external storage is mounted. ApplicationContextUtils must hold the application first.
 */
public class SDKApi {

    private static SDKApi sInstance;

    public final String DIR_MAIN;

    private SDKApi() {
        Context context = ApplicationContextUtils.getApplicationContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        DIR_MAIN = dir.getAbsolutePath() + File.separator;
    }

    public static synchronized SDKApi getInstance() {
        if (sInstance == null) {
            sInstance = new SDKApi();
        }
        return sInstance;
    }
}
