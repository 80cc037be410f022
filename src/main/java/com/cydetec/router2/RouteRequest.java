/*
 * Carries one route's target URI, an optional plugin package name, a request code, flags, an
 * action, a type, data and animation values, plus a map of named extras. getBundle copies that map
 * into an Android Bundle, choosing a typed put for each value's runtime class. setBundle copies a
 * Bundle's entries back into the same map. Both methods work on mParamMap, which the constructor
 * creates.
 */
package com.cydetec.router2;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import com.cydetec.router2.util.RouteLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RouteRequest implements Serializable {
    /**
     * Marks a request with no result code; the constructor starts every request with this value.
     */
    private static final int INVALID_REQUEST_CODE = -1;
    int mFlags;
    String mAction;
    String mType;
    Uri mData;
    public String mUri;
    public String mPluginPackageName;
    Map<String, Object> mParamMap;
    public int mRequestCode;
    int mEnterAnim;
    int mExitAnim;

    public RouteRequest(String uri) {
        // Created here so setBundle and getBundle can use the map without a null check.
        mParamMap = new HashMap<>();
        mRequestCode = INVALID_REQUEST_CODE;
        mUri = uri;
    }

    public Bundle getBundle() {
        // Yields null rather than an empty Bundle when there are no extras, so callers must handle
        // null.
        if (mParamMap == null || mParamMap.size() == 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : mParamMap.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            // Order of checks matters: Bundle is Parcelable, String is a CharSequence, and a
            // String[] also passes instanceof CharSequence[], so the narrower types are tested
            // first to pick the typed put.
            if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else if (value instanceof Byte) {
                bundle.putByte(key, (Byte) value);
            } else if (value instanceof Short) {
                bundle.putShort(key, (Short) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Character) {
                bundle.putChar(key, (Character) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof CharSequence) {
                bundle.putCharSequence(key, (CharSequence) value);
            } else if (value instanceof byte[]) {
                bundle.putByteArray(key, (byte[]) value);
            } else if (value instanceof short[]) {
                bundle.putShortArray(key, (short[]) value);
            } else if (value instanceof int[]) {
                bundle.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                bundle.putLongArray(key, (long[]) value);
            } else if (value instanceof char[]) {
                bundle.putCharArray(key, (char[]) value);
            } else if (value instanceof boolean[]) {
                bundle.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof float[]) {
                bundle.putFloatArray(key, (float[]) value);
            } else if (value instanceof double[]) {
                bundle.putDoubleArray(key, (double[]) value);
            } else if (value instanceof String[]) {
                bundle.putStringArray(key, (String[]) value);
            } else if (value instanceof CharSequence[]) {
                bundle.putCharSequenceArray(key, (CharSequence[]) value);
            } else if (value instanceof ArrayList) {
                ArrayList list = (ArrayList) value;
                // An empty list writes no key at all; otherwise only the first element decides the
                // list type, so a list starting with an Integer is stored as an Integer list.
                if (!list.isEmpty()) {
                    Object obj = list.get(0);
                    if (obj instanceof Integer) {
                        bundle.putIntegerArrayList(key, list);
                    } else if (obj instanceof String) {
                        bundle.putStringArrayList(key, list);
                    } else if (obj instanceof CharSequence) {
                        bundle.putCharSequenceArrayList(key, list);
                    } else if (obj instanceof Parcelable) {
                        bundle.putParcelableArrayList(key, list);
                    } else {
                        // A list whose first element matches none of these types is dropped from
                        // the Bundle; only a log line records it.
                        RouteLogger.log("Unknown object mType.");
                    }
                }
            } else if (value instanceof SparseArray) {
                bundle.putSparseParcelableArray(key, (SparseArray) value);
            } else if (value instanceof Parcelable){
                bundle.putParcelable(key, (Parcelable) value);
            }else{
                // Any other value, such as a Serializable that is not Parcelable, is left out of
                // the Bundle with only a log line.
                RouteLogger.log("Unknown object mType.");
            }
        }
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        // Needs a non-null bundle; keys that already exist in the map are overwritten, and values
        // come back boxed, so an int put by getBundle returns as an Integer.
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            mParamMap.put(key, bundle.get(key));
        }
    }
}
