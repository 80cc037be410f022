package com.cydetec.sdk.analytics.internal.appstate.lifecycle;

/**
 * Told when the app comes to the foreground or goes to the background.
 */
public interface AppStartStopCallback {
    void onAppStart();

    void onAppStop();
}
