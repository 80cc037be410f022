/*
 * Callbacks for activity, page and app-wide lifecycle events, each flagged by a string stream
 * type.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.app.Activity;

/**
 * Page and app lifecycle events: "1" = enter/start, "0" = leave/stop.
 */
public interface AnalyticsComponentLifecycleEventCallbacks {
    void onActivityEnterLeaveEvent(Activity activity, String streamType);

    /**
     * App-wide, so no activity is passed.
     */
    void onAppStartStopEvent(String streamType);

    void onPageEnterLeaveEvent(Activity activity, String streamType);
}
