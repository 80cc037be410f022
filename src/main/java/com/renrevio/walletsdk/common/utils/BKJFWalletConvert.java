/*
 * Converts between objects and JSON with one shared Gson instance. Both fromJson overloads turn
 * empty input and any parse exception into null and log the failure, so callers check for null
 * instead of catching.
 */
package com.renrevio.walletsdk.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON conversion of the wallet SDK (Gson). fromJson gives null for empty or malformed text.
 */
public class BKJFWalletConvert {

    private static final Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return sGson.fromJson(json, type);
        } catch (Exception e) {
            BKJFWalletLog.e("fromJson failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The Type overload serves generic targets, such as a parameterized Map, that a Class cannot
     * express.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return sGson.fromJson(json, type);
        } catch (Exception e) {
            BKJFWalletLog.e("fromJson failed: " + e.getMessage());
            return null;
        }
    }
}
