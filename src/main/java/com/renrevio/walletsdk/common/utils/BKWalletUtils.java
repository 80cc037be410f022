package com.renrevio.walletsdk.common.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Context helpers of the wallet SDK.
 */
public class BKWalletUtils {

    /**
     * False for null and for a finishing or destroyed activity.
     */
    public static boolean contextIsValidate(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
