/*
 * Turns activity starts and stops into app-wide start and stop events for registered callbacks.
 * Each started activity goes into a set with weak keys, and the app counts as running while that
 * set is non-empty. The first start after a stop fires onAppStart, and the stop that empties the
 * set fires onAppStop. The state stays right only if onActivityStarted and onActivityStopped are
 * called for every activity's lifecycle. One shared instance, created through a holder class on
 * first access, keeps this state.
 */
package com.cydetec.pagetracks;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cydetec.pagetracks.dependency.AppStartStopCallback;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class AppStartStopMonitor {
    private static final String TAG = "AppStartStopMonitor";
    /**
     * mAppState only ever holds one of these two values. It starts as STOPPED, so the first
     * activity start is reported as an app start.
     */
    private static final int STOPPED = 1;
    private static final int STARTED = 2;
    /**
     * Activities are weak keys here, so an activity that is garbage collected drops out of the set
     * even if its stop was never reported.
     */
    private final Set<Activity> mWeakActivitySet = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Callbacks are notified in the order they were registered. Registering the same callback
     * twice has no effect.
     */
    private final Set<AppStartStopCallback> mCallbacks = new LinkedHashSet<>();
    private int mAppState = STOPPED;


    public static AppStartStopMonitor getInstance() {
        return InstanceHolder.sInstance;
    }

    private AppStartStopMonitor() {

    }

    public static class InstanceHolder {
        public static final AppStartStopMonitor sInstance = new AppStartStopMonitor();

        private InstanceHolder() {
        }
    }

    /**
     * Removes the given activity by reference, plus any null entry met while iterating.
     */
    private void removeActivityAndRecycledEntries(Activity act) {
        for (final Iterator<Activity> it = mWeakActivitySet.iterator(); it.hasNext(); ) {
            final Activity activity = it.next();
            if (activity == null || activity == act) {
                it.remove();
            }
        }
    }

    public int getAppState() {
        return mAppState;
    }

    public void onActivityStarted(@NonNull Activity activity) {
        mWeakActivitySet.add(activity);
        // Fires only on the change from STOPPED to STARTED. If A starts and then B starts,
        // onAppStart is called once.
        if (mAppState == STOPPED) {
            mAppState = STARTED;
            for (final AppStartStopCallback li : mCallbacks) {
                li.onAppStart();
            }
        }
    }

    public void onActivityStopped(@NonNull Activity activity) {
        removeActivityAndRecycledEntries(activity);

        // Fires only when the last tracked activity stops. Android starts the next activity before
        // it stops the old one, so moving from A to B never empties the set.
        if (mWeakActivitySet.isEmpty() && mAppState == STARTED) {
            mAppState = STOPPED;
            for (final AppStartStopCallback l : mCallbacks) {
                l.onAppStop();
            }
        }
    }

    public void registerCallback(@NonNull final AppStartStopCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(final @NonNull AppStartStopCallback callback) {
        mCallbacks.remove(callback);
    }
}
