package com.calroto.android.api.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the device in pixels, as used in the SDK's user agent device info.
 */
public class Tools {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
