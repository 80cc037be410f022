/*
 * Reads the battery level from the sticky battery-changed broadcast, which registerReceiver
 * returns without registering anything when the receiver is null.
 */
package com.calroto.android.wsupload.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtil {

    /**
     * Battery level in percent, -1 if unknown.
     */
    public static int a(Context context) {
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return -1;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Scales level to percent; for example, level 45 of scale 50 gives 90.
        return level * 100 / scale;
    }
}
