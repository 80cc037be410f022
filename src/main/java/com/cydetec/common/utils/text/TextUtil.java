package com.cydetec.common.utils.text;

/**
 * Text helpers of the common SDKs.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
