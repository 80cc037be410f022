/*
 * Int constants for an activity's lifecycle state, checked at compile time through IntDef; the
 * annotation is gone at run time.
 */
package com.cydetec.sdk.analytics.internal.appstate.lifecycle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lifecycle state of an activity as AnalyticsActivityLifecycleCallbacks reports it.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ActivityState.INIT, ActivityState.CREATED, ActivityState.STARTED, ActivityState.RESUMED,
        ActivityState.PAUSED, ActivityState.STOPPED, ActivityState.DESTROYED})
public @interface ActivityState {
    // Values rise from 1 in lifecycle order, INIT through DESTROYED.
    int INIT = 1;
    int CREATED = 2;
    int STARTED = 3;
    int RESUMED = 4;
    int PAUSED = 5;
    int STOPPED = 6;
    int DESTROYED = 7;
}
