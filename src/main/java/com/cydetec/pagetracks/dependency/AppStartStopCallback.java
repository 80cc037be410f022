package com.cydetec.pagetracks.dependency;

/**
 * The app came to the foreground (first activity started) or went to the background.
 */
public interface AppStartStopCallback {

    void onAppStart();

    void onAppStop();
}
