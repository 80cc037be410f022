/*
 * Reads the active network through the application context's ConnectivityManager and reports
 * whether it is connected and of which type. Every public method goes through activeNetwork, which
 * turns a null context, a missing service or a SecurityException into null, so callers get
 * TYPE_NONE or false instead of an exception.
 */
package com.cydetec.common.utils.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers of the common SDKs.
 */
public final class NetworkUtil {

    /**
     * Returned by getConnectionType when no network is connected.
     */
    public static final int TYPE_NONE = -1;

    private NetworkUtil() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @return the ConnectivityManager.TYPE_* of the connected active network, TYPE_NONE if none
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is not yet connected, for example one still connecting, also
        // counts as TYPE_NONE.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * This is true only for a connected network, because a disconnected one maps to TYPE_NONE
     * (-1), which never equals TYPE_WIFI.
     */
    public static boolean isWifiConnected(Context context) {
        return getConnectionType(context) == ConnectivityManager.TYPE_WIFI;
    }
}
