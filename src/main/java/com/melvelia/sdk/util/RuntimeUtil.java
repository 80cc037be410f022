/*
 * Holds one process-wide Android Context, set through setContext, which rejects null with a
 * RuntimeException.
 */
package com.melvelia.sdk.util;

import android.content.Context;

public final class RuntimeUtil {

    public static Context context;

    public static void setContext(Context context) {
        if (context != null) {
            RuntimeUtil.context = context;
        } else {
            throw new RuntimeException("context must be not null");
        }
    }
}
