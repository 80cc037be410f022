/*
 * Holds one global switch, on by default, that each of the three logging methods checks before
 * acting on its message.
 */
package com.lansaren.android.ble.fast.utils;

public final class BleLog {

    public static boolean enabled = true;

    public static void logInfo(String message) {
        if (enabled) {

        }
    }

    public static void logWarning(String message) {
        if (enabled) {

        }
    }

    public static void logDebug(String message) {
        if (enabled) {

        }
    }
}
