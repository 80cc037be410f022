/*
 * Keeps a record of one appearance of an activity: a weak reference to it, its class name, the
 * creation time, and a map from item identifier to the custom-parameter JSON objects gathered for
 * that item. setActivity keeps the reference and the class name in step. setTo binds an activity
 * and then merges a batch of item data into the map.
 */
package com.cydetec.pagetracks.appstate;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.cydetec.pagetracks.operator.TracksItemData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TracksActivityFrame {
    @Nullable
    private WeakReference<Activity> mActivityRef;
    @Nullable
    private String mActivityClass;
    public int mState = 1;
    private long timestamp;
    /**
     * This is a raw map keyed by unique identifier. getFrameInfo and setTo treat each of its
     * values as a list of JsonObject.
     */
    private HashMap subInfo;

    public TracksActivityFrame() {
        timestamp = System.currentTimeMillis();
        subInfo = new HashMap();
    }

    public static String getClassName(@Nullable Object o) {
        if (o == null) {
            return null;
        }
        return o.getClass().getName();
    }

    @Nullable
    public Activity getActivity() {
        if (mActivityRef != null) {
            return mActivityRef.get();
        } else {
            return null;
        }
    }

    public void setActivity(@Nullable Activity activity) {
        if (activity != null) {
            mActivityRef = new WeakReference<>(activity);
        } else {
            mActivityRef = null;
        }
        mActivityClass = getClassName(activity);
    }

    @Nullable
    public String getActivityClass() {
        return mActivityClass;
    }

    public HashMap<String, List<JsonObject>> getFrameInfo() {
        return subInfo;
    }

    @Nullable
    public long getTimestamp() {
        return timestamp;
    }

    public TracksActivityFrame setTo(List<TracksItemData> data, Activity activity) {
        // A null activity leaves the frame untouched, including its map, and the frame is still
        // returned.
        if (activity != null) {
            setActivity(activity);
            for (TracksItemData itemData : data) {
                List<JsonObject> items = new ArrayList<>();
                // Existing entries are copied into a new list before the append, so a list handed
                // out earlier by getFrameInfo is not changed. Two items with the same identifier,
                // A and then A, end up as one two-element list.
                if (subInfo.get(itemData.getUniqueIdentifier()) != null) {
                    items.addAll((List<JsonObject>) subInfo.get(itemData.getUniqueIdentifier()));
                }
                items.add(itemData.getCusParams());
                subInfo.put(itemData.getUniqueIdentifier(), items);
            }
        }
        return this;
    }
}
