package com.cydetec.ljdataunion.utils;

/** String checks of the data-union SDK. */
public class StringUtil {
    public static boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
