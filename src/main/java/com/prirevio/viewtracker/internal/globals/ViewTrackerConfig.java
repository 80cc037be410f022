package com.prirevio.viewtracker.internal.globals;

import android.content.Context;

/**
 * Settings of the view exposure tracker, set by AnalyticsSdk.
 */
public final class ViewTrackerConfig {

    /**
     * Prints the tracker's log (TrackerLog).
     */
    public static boolean logOpen = false;

    public static Context mApplication;

    /**
     * Reports view exposure events.
     */
    public static boolean trackerExposureOpen = false;

    private ViewTrackerConfig() {
    }
}
