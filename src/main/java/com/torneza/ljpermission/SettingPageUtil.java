/*
 * Stores the device manufacturer name in lowercase, read once when the class loads.
 */
package com.torneza.ljpermission;

import android.os.Build;

public class SettingPageUtil {
    //android Build.MANUFACTURER
    public final static String  manufacturer= Build.MANUFACTURER.toLowerCase();

}
