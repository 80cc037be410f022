/*
 * Forwards Android activity lifecycle callbacks to TracksManager as numeric event codes, through
 * one process-wide instance that the holder class creates lazily. register attaches that instance
 * to the Application reached from the given context, and unregister detaches it. mIsInited records
 * whether the instance is currently attached. Saving instance state produces no event.
 */
package com.cydetec.pagetracks.appstate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.pagetracks.TracksManager;

public class TracksActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * True only between a register call and the next unregister. It stops unregister from
     * detaching an instance that was never attached.
     */
    private boolean mIsInited;

    private TracksActivityLifecycleCallbacks() {
        mIsInited = false;
    }

    /**
     * The static field is initialised when the holder class is first loaded, which happens on the
     * first getInstance call. Under the JVM's class-initialisation rules this gives a lazily
     * created single instance.
     */
    public static class InstanceHolder {
        public static TracksActivityLifecycleCallbacks sInstance = new TracksActivityLifecycleCallbacks();

        private InstanceHolder() {
        }
    }

    public static TracksActivityLifecycleCallbacks getInstance() {
        return InstanceHolder.sInstance;
    }

    // 生命周期事件码: 2 create, 3 start, 4 resume, 5 pause, 6 stop, 7 destroy
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        TracksManager.getInstance().onActivityLifecycleEvent(activity, 2);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        TracksManager.getInstance().onActivityLifecycleEvent(activity, 7);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TracksManager.getInstance().onActivityLifecycleEvent(activity, 5);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TracksManager.getInstance().onActivityLifecycleEvent(activity, 4);
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        TracksManager.getInstance().onActivityLifecycleEvent(activity, 3);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TracksManager.getInstance().onActivityLifecycleEvent(activity, 6);


    }

    public void register(Context context) {
        // Because the application context is used, any Context works here, such as an Activity.
        // The cast assumes that context is an Application.
        Application app = (Application) context.getApplicationContext();
        // Once registered, the earlier registration of this instance is removed first so each
        // event is not delivered twice.
        if (mIsInited) {
            app.unregisterActivityLifecycleCallbacks(this);
        }
        app.registerActivityLifecycleCallbacks(this);
        mIsInited = true;
    }

    public void unregister(Context context) {
        if (mIsInited) {
            Application app = (Application) context.getApplicationContext();
            app.unregisterActivityLifecycleCallbacks(this);
            mIsInited = false;
        }
    }
}
