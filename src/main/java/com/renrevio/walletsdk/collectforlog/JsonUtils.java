/*
 * Converts objects to and from JSON through one shared Gson instance; unlike BKJFWalletConvert,
 * fromJson has no empty-text check and no exception handling.
 */
package com.renrevio.walletsdk.collectforlog;

import com.google.gson.Gson;

/**
 * JSON (Gson) for the collect-info store.
 */
public class JsonUtils {

    private static final Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return sGson.fromJson(json, type);
    }
}
