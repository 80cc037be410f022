/*
 * Wraps a single shared Gson instance for converting objects to JSON text and back. The lenient
 * methods log failures and return "{}" or null. The OrThrow variants let failures reach the caller
 * instead. listFromJson parses an array element by element into a typed ArrayList. The last four
 * methods are aliases.
 */
package com.lansaren.android.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.lansaren.android.Debug;
import com.lansaren.android.log.RsLog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtil {

    /**
     * Uses Gson's default settings. Gson instances are thread-safe, so one static instance serves
     * all callers.
     */
    public final static Gson gson = new GsonBuilder().create();

    /**
     * Returns true for null, "" and exactly "{}". Text such as "{ }", with a space inside, counts
     * as not empty.
     */
    public static boolean isEmptyJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        return TextUtils.equals(json, "{}");
    }

    public static String toJson(Object object) {
        if (object == null) {
            // Null becomes "{}", so callers cannot tell a null object from one with no fields.
            // isEmptyJson treats both as empty.
            return "{}";
        }
        try {
            return gson.toJson(object);
        } catch (Throwable e) {
            String errorLog = "jsonFromObject e = " + e + "\n" + e.getMessage() + "\n" + Log.getStackTraceString(e);
            RsLog.logDefault(errorLog);
            Debug.logException(e);
            return "{}";
        }
    }

    public static String toJsonOrThrow(Object object) throws Exception {
        if (object == null) {
            throw new Exception("object is null");
        }
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            String errorLog = "jsonFromObjectWithException e = " + e + "\n" + e.getMessage() + "\n" + Log.getStackTraceString(e);
            RsLog.logDefault(errorLog);
            // The exception is rethrown after logging. Because only Exception is caught, Errors
            // pass through without being logged.
            throw e;
        }
    }

    public static <T> ArrayList<T> listFromJson(String json, Class<T> klass) {
        ArrayList<T> itemList = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return itemList;
        }
        // isPrimitive is true only for types such as int.class, not Integer.class. Boxed types
        // therefore take the object branch, which needs every array element to be a JSON object.
        if (klass.isPrimitive()) {
            Type type = new TypeToken<ArrayList<JsonPrimitive>>() {
            }.getType();
            // There is no try here, so malformed JSON or a non-array value throws to the caller
            // instead of yielding an empty list.
            ArrayList<JsonPrimitive> value = gson.fromJson(json, type);
            for (JsonPrimitive item : value) {
                itemList.add(gson.fromJson(item, klass));
            }
        } else {
            Type type = new TypeToken<ArrayList<JsonObject>>() {
            }.getType();
            ArrayList<JsonObject> value = gson.fromJson(json, type);
            for (JsonObject item : value) {
                itemList.add(gson.fromJson(item, klass));
            }
        }
        return itemList;
    }

    public static <T> T fromJson(String json, Class<T> klass) {
        // Null is returned for empty text, a null class or a parse failure, so a null result does
        // not say which one happened.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (klass == null) {
            return null;
        }
        try {
            return gson.fromJson(json, klass);
        } catch (Throwable e) {
            Debug.logException(e);
            // The log line includes the full input JSON.
            RsLog.logDefault("objectFromJson:" + e.getMessage() + "----" + json);
            return null;
        }
    }

    // 支持范型解析
    public static <T> T fromJsonType(String json, Type type) {
        // Takes a Type, such as one from a TypeToken, so generic targets like lists keep their
        // element type. Failures are reported only through Debug.logException.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (type == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            Debug.logException(e);
            return null;
        }
    }

    /**
     * Empty text and a null class are reported as plain Throwables. Gson's own parse exceptions
     * propagate unwrapped.
     */
    public static <T> T fromJsonOrThrow(String json, Class<T> klass) throws Throwable {
        if (TextUtils.isEmpty(json)) {
            throw new Throwable("json is null");
        }
        if (klass == null) {
            throw new Throwable("klass is null");
        }
        return gson.fromJson(json, klass);
    }

    /**
     * jsonFromObject and toJsonString are plain aliases for toJson. jsonToList and objectFromJson
     * delegate to listFromJson and fromJsonType.
     */
    public static String jsonFromObject(Object object) {
        return toJson(object);
    }

    public static String toJsonString(Object object) {
        return toJson(object);
    }

    public static <T> ArrayList<T> jsonToList(String json, Class<T> klass) {
        return listFromJson(json, klass);
    }

    public static <T> T objectFromJson(String json, Type type) {
        return fromJsonType(json, type);
    }
}
