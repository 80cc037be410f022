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

    /**
     * Event id and name an exposure event gets when the view carries none; set by the app.
     */
    public static String expoEvtId = "";

    public static String expoEvent = "";

    public static String getExpoEvtId() {
        return expoEvtId;
    }

    public static String getExpoEvent() {
        return expoEvent;
    }

    private ViewTrackerConfig() {
    }
}
