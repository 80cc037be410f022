package com.renrevio.walletsdk.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * String helpers of the wallet SDK.
 */
public class BKWalletStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * The string, or "" for null.
     */
    public static String getString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Cuts the string to at most maxLength characters, ending a cut string with "...".
     */
    public static String spilt(String str, int maxLength) {
        if (str == null) return "";
        if (str.length() <= maxLength) return str;
        return str.substring(0, maxLength) + "...";
    }

    /**
     * The text with every occurrence of keyword in the given color.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        if (isEmpty(text) || isEmpty(keyword)) return s;
        int start = text.indexOf(keyword);
        while (start >= 0) {
            int end = start + keyword.length();
            s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, end);
        }
        return s;
    }
}
