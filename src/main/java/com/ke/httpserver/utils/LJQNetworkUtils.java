/*
 * Classifies the active network from ConnectivityManager's NetworkInfo. getNetworkType gives the
 * raw type name, and getNetworkState maps it to a short lowercase label, sorting mobile subtypes
 * by radio generation. Both use activeNetwork, which turns a null context, a missing service or a
 * thrown exception into null, and null is treated as offline.
 */
package com.ke.httpserver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type of the device for the APM reports.
 */
public final class LJQNetworkUtils {

    private LJQNetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return "WIFI", "MOBILE" or another ConnectivityManager type name; null when offline
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not yet connected counts as offline, the same as no
        // network.
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info.getTypeName();
    }

    /**
     * @return "wifi", "2g", "3g", "4g", "5g", "mobile" or "none"
     */
    public static String getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Any type other than wifi or mobile falls back to its type name in lower case.
            return info.getTypeName().toLowerCase();
        }
        // Groups mobile subtype constants by generation; e.g. HSPAP gives "3g", LTE gives "4g" and
        // NR gives "5g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                // Any subtype not listed above, including an unknown one, is reported only as
                // "mobile".
                return "mobile";
        }
    }
}
