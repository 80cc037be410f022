/*
 * Names the six activity lifecycle states as the exact strings passed to onPageStateChanged. With
 * source retention the check is lint-only, so any String still compiles.
 */
package com.ke.httpserver.database;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Activity lifecycle states LJQPageEventManager reports.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({LJQPageState.ON_CREATED, LJQPageState.ON_STARTED, LJQPageState.ON_RESUMED,
        LJQPageState.ON_PAUSED, LJQPageState.ON_STOPPED, LJQPageState.ON_DESTROYED})
public @interface LJQPageState {
    String ON_CREATED = "OnCreated";
    String ON_STARTED = "OnStarted";
    String ON_RESUMED = "OnResumed";
    String ON_PAUSED = "OnPaused";
    String ON_STOPPED = "OnStopped";
    String ON_DESTROYED = "OnDestroyed";
}
