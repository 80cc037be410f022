/*
 * Holds the device manufacturer name, lowercased once at class initialisation.
 */
package com.lansaren.dimensionplus.utils;

import android.os.Build;

public class SettingPageUtil {

    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();

}
