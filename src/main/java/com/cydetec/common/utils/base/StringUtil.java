package com.cydetec.common.utils.base;

import java.util.Locale;

/**
 * String helpers of the common SDKs.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true for null, "" or a string of whitespace only
     */
    public static boolean isBlanks(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * @return the trimmed string, "" for null
     */
    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * String.format with Locale.US, so numbers in log lines do not follow the device locale.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
