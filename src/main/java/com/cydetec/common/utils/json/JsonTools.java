/*
 * Turns objects into JSON and back with shared Gson instances, one compact and one
 * pretty-printing.
 */
package com.cydetec.common.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson helpers of the common SDKs. Parse errors are thrown to the caller.
 */
public final class JsonTools {

    /**
     * Gson instances are thread-safe, so this single pair serves every caller.
     */
    private static final Gson GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    private JsonTools() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Use this overload for generic targets, such as a list of some class, which a plain Class
     * cannot express.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toPrettyJsonString(Object object) {
        return PRETTY_GSON.toJson(object);
    }
}
