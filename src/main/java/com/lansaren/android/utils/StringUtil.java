/*
 * Null-safe emptiness and digit checks on CharSequence; each check builds on isEmpty, so null and
 * length 0 count the same.
 */
package com.lansaren.android.utils;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Same result as isEmpty.
     */
    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    /**
     * True when every one of strs is non-empty.
     */
    public static boolean allNotEmpty(CharSequence... strs) {
        // A null array is false, but a call with no arguments passes an empty array, the loop
        // never runs, and the result is true.
        if (strs == null) {
            return false;
        }
        for (CharSequence str : strs) {
            if (isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a non-empty string of the digits 0-9 only.
     */
    public static boolean isNumeric(CharSequence str) {
        if (isEmpty(str)) {
            return false;
        }
        // Only the ASCII digits pass, so "-1", "1.5" and " 12" are false; length is unbounded, so
        // a true result may still overflow an int.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
