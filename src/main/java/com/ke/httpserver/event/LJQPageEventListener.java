package com.ke.httpserver.event;

import android.app.Activity;

/**
 * Activity lifecycle and app-exit events from LJQPageEventManager.
 */
public interface LJQPageEventListener {

    /**
     * @param state one of the LJQPageState values
     */
    void onPageStateChanged(Activity activity, String state);

    void onAppExit(boolean isExit);
}
