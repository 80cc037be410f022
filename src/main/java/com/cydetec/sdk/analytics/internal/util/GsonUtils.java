/*
 * Wraps one shared Gson instance that writes null fields. It adds JsonObject helpers for empty
 * checks, shallow merging, conversion to a string map, and deep copying by serializing and parsing
 * again.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class GsonUtils {
    private GsonUtils() {
    }

    /**
     * The holder class is initialized on the first access to sInstance, so the JVM's class-init
     * rules build the Gson lazily and only once.
     */
    public static class GsonInstanceHolder {
        //配置了null值也要输出
        public static Gson sInstance = new GsonBuilder().serializeNulls().create();

        private GsonInstanceHolder() {
        }
    }

    public static Gson getGsonInstance() {
        return GsonInstanceHolder.sInstance;
    }

    public static String toJsonString(Object bean) {
        return GsonInstanceHolder.sInstance.toJson(bean);
    }

    public static <T> T jsonObjectToBean(JsonElement jsonElement, Class<T> tClass) {
        return GsonInstanceHolder.sInstance.fromJson(jsonElement, tClass);
    }

    public static <T> T jsonObjectToBean(JsonElement jsonElement, Type type) {
        return GsonInstanceHolder.sInstance.fromJson(jsonElement, type);
    }

    /**
     * Both null and {} count as empty; an object whose only member is a JSON null is not empty.
     */
    public static boolean isEmpty(@Nullable JsonObject jsonObj) {
        if (jsonObj == null) {
            return true;
        } else if (jsonObj.entrySet().isEmpty()) {
            return true;
        }
        return false;
    }

    @Nullable
    public static JsonObject combineJsonObject(@Nullable JsonObject source, @Nullable JsonObject add) {
        // When either side is null, the other object itself is returned, not a copy, so later
        // changes to the result also change the caller's object.
        if (source == null) {
            return add;
        } else if (add == null) {
            return source;
        } else {
            JsonObject resultJsonObj = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
                resultJsonObj.add(entry.getKey(), entry.getValue());

            }
            // Entries from add are applied second and replace equal keys, so merging {"a":1,"b":2}
            // with {"b":3} gives {"a":1,"b":3}. The values are the same element instances, not
            // copies.
            for (Map.Entry<String, JsonElement> entry : add.entrySet()) {
                resultJsonObj.add(entry.getKey(), entry.getValue());
            }
            return resultJsonObj;
        }
    }


    public static Map<String, String> toMap(JsonObject jsonObject) {
        if (jsonObject == null) {
            return Collections.emptyMap();
        }

        try {
            // Uses a fresh Gson rather than the shared one. A member whose value is an object or
            // array cannot become a String; the exception is caught, and the whole result becomes
            // an empty map.
            return new Gson().fromJson(jsonObject, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return Collections.emptyMap();
        }
    }

    /**
     * 对 source 的深度复制.
     */
    @Nullable
    public static <T extends JsonElement> T deepCopy(@Nullable T source) {
        if (source == null) {
            return null;
        }
        String serializedSource = toJsonString(source);
        // Parsing into the runtime class, such as JsonObject, builds a new tree that shares no
        // elements with the source.
        return (T) GsonInstanceHolder.sInstance.fromJson(serializedSource, source.getClass());
    }

    @Nullable
    public static <T> T toObject(@Nullable String jsonObj, Class<T> targetClass) {
        // Both null and "" give null without calling Gson.
        if (TextUtils.isEmpty(jsonObj)) {
            return null;
        }

        return GsonInstanceHolder.sInstance.fromJson(jsonObj, targetClass);
    }


}
