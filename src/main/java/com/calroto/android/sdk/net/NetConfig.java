/*
 * Builds the User-Agent text sent in LoginApi headers from a statically held Context.
 * setAppContext must run first, or getUserAgent returns an empty string.
 */
package com.calroto.android.sdk.net;

import android.content.Context;
import android.os.Build;

import com.calroto.android.util.DeviceUtil;

public class NetConfig {
    
    public static Context appContext;

    public static String getUserAgent() {
        if (appContext == null) {
            return "";
        }
        String deviceModel = DeviceUtil.getDeviceModel(appContext);
        StringBuffer stringBuffer = new StringBuffer();
        // Semicolon-separated: SDK name, app version, device model, then Android and its release.
        // Build.MODEL fills in when DeviceUtil gives no model.
        stringBuffer
                .append("Example SDK").append(";")
                .append(DeviceUtil.getAppVersion(appContext)).append(";")
                .append(deviceModel != null ? deviceModel : Build.MODEL).append(";")
                .append("Android").append(" ")
                .append(Build.VERSION.RELEASE);
        return stringBuffer.toString();
    }

    public static void setAppContext(Context context){
        appContext = context;
    }
    
}
