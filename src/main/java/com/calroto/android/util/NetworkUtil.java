/*
 * Reports whether the device has any connected network. It returns false for a null context, a
 * missing connectivity service or a null network list.
 */
package com.calroto.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context ctx) {
        if (ctx != null) {
            ConnectivityManager connectivityManager = null;
            try {
                connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
            }
            if (connectivityManager != null) {
                NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo ni : infos) {
                        // Returns on the first connected entry, so one live network of any type is
                        // enough for true.
                        if (ni.isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
