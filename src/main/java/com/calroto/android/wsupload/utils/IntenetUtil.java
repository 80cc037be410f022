package com.calroto.android.wsupload.utils;

import android.content.Context;

import com.ke.httpserver.utils.LJQNetworkUtils;

public class IntenetUtil {

    /**
     * Type of the active network: "wifi", "2g", "3g", "4g", "5g", "mobile", another type name, or "none".
     */
    public static String a(Context context) {
        return LJQNetworkUtils.getNetworkState(context);
    }
}
