package com.lansaren.android.utils;

import android.content.Context;

/**
 * dp/px conversion with the context's display density, and the screen width.
 */
public class DisplayUtil {

    /**
     * Rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpToPx(context, dpValue) + 0.5f);
    }

    public static float dpToPx(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    public static float px2dp(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
