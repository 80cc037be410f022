/*
 * Tracks whether the app as a whole is in the foreground by counting started activities in a
 * weakly held set. The first start while in background moves the state to foreground and notifies
 * every registered callback with onAppStart. A stop that leaves the set empty moves it back to
 * background and calls onAppStop. Callers must feed matching onActivityStarted and
 * onActivityStopped calls for the count to mean anything.
 */
package com.cydetec.sdk.analytics.internal.appstate.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class AppStartStopMonitor {

    private static final String TAG = "AppStartStopMonitor";

    /**
     * Backed by a WeakHashMap, so an activity that is garbage collected without a stop call drops
     * out of the set instead of being retained.
     */
    private final Set<Activity> mWeakActivitySet = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * application state: 1 = background, 2 = foreground
     */
    private int mAppState = 1;
    /**
     * Keeps registration order for dispatch; adding the same callback twice has no effect.
     */
    private final Set<AppStartStopCallback> mCallbacks = new LinkedHashSet<>();

    private AppStartStopMonitor() {
    }

    public static AppStartStopMonitor getInstance() {
        return InstanceHolder.sInstance;
    }

    public static class InstanceHolder {
        public static final AppStartStopMonitor sInstance = new AppStartStopMonitor();

        private InstanceHolder() {
        }
    }

    /**
     * Removes the given activity and any null entry in one pass through the iterator.
     */
    private void removeActivityAndRecycledEntries(Activity activity) {
        Iterator<Activity> iterator = mWeakActivitySet.iterator();
        while (iterator.hasNext()) {
            Activity next = iterator.next();
            if (next == null /*recycled*/
                    || next == activity) {
                iterator.remove();
            }
        }
    }

    public int getAppState() {
        return mAppState;
    }

    public void onActivityStarted(@NonNull Activity activity) {
        mWeakActivitySet.add(activity);

        // Only the background-to-foreground transition notifies callbacks; a second activity
        // starting while already foreground only joins the set.
        if (mAppState == 1) {
            mAppState = 2;
            LJAnalyticsLog.d(TAG, "----- App to foreground -----");
            // A callback must not register or unregister during this loop, because the
            // LinkedHashSet iterator would then throw ConcurrentModificationException.
            for (AppStartStopCallback callback : mCallbacks) {
                callback.onAppStart();
            }
        }
    }

    public void onActivityStopped(@NonNull Activity activity) {

        removeActivityAndRecycledEntries(activity);

        // Example: A and B are started and A stops, leaving B, so the app stays foreground; when B
        // then stops the set is empty and onAppStop fires.
        if (mWeakActivitySet.isEmpty() && mAppState == 2) {
            mAppState = 1;
            LJAnalyticsLog.d(TAG, "------ App to background -------");
            for (AppStartStopCallback callback : mCallbacks) {
                callback.onAppStop();
            }
        }
    }

    public void registerCallback(@NonNull AppStartStopCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(@NonNull AppStartStopCallback callback) {
        mCallbacks.remove(callback);
    }
}
