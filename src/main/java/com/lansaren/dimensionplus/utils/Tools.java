package com.lansaren.dimensionplus.utils;

import android.text.TextUtils;

public class Tools {
    public static String maskPhone(String msisdn) {
        // Masks only when the trimmed length is 11, e.g. 13812345678 becomes 138****5678; the
        // substrings come from the trimmed value.
        String trimmed = trimToEmpty(msisdn);
        return 11 == trimmed.length() ? trimmed.substring(0, 3) + "****" + trimmed.substring(7) : msisdn;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static String trimToEmpty(String str) {
        return isEmpty(str) ? "" : str.trim();
    }

}
