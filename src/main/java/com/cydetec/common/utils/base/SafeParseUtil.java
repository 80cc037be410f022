/*
 * Parses numeric strings into double, float, int and long without throwing. When the text is null
 * or unparseable it returns a caller-supplied default, which is zero in the one-argument
 * overloads. The int variant goes through the double parse and truncates the result. The long
 * variant tries an exact integer parse first and then falls back to the double path. Parse
 * failures are logged under TAG, not propagated.
 */
package com.cydetec.common.utils.base;

import androidx.annotation.Nullable;

public class SafeParseUtil {
    public static final String TAG = "SafeParseUtil";

    private SafeParseUtil() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    public static double parseDouble(@Nullable String s) {
        return parseDouble(s, 0f);
    }

    public static float parseFloat(@Nullable String s) {
        return parseFloat(s, 0f);
    }

    public static int parseInt(@Nullable String s) {
        return parseInt(s, 0);
    }

    public static long parseLong(@Nullable String s) {
        return parseLong(s, 0L);
    }

    public static double parseDouble(@Nullable String s, float defaultValue) {
        double d = defaultValue;
        if (s != null) {
            try {
                d = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return d;
    }

    public static float parseFloat(@Nullable String s, float defaultValue) {
        float d = defaultValue;
        if (s != null) {
            try {
                d = Float.parseFloat(s);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return d;
    }

    /**
     * Truncates toward zero after the double parse, so "3.9" gives 3 and "-3.9" gives -3. Values
     * beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE, and "NaN" gives 0.
     */
    public static int parseInt(@Nullable String s, int defaultValue) {
        return (int) parseDouble(s, defaultValue);
    }

    public static long parseLong(@Nullable String s, long defaultValue) {
        if (s != null) {
            try {
                // The trim is needed because Long.parseLong rejects surrounding whitespace. The
                // exact parse keeps full 64-bit precision, which the double fallback loses above
                // 2^53.
                return Long.parseLong(s.trim());
            } catch (NumberFormatException ignored) {
                // not a plain integer, try the decimal parse below
            }
            // Example: "12.7" fails the integer parse, then parses here as 12.7 and truncates to
            // 12. The default is returned only if this parse also fails.
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return defaultValue;
    }

    public static int parseInt(@Nullable Integer value) {
        return value == null ? 0 : value;
    }
}
