/*
 * Forwards activity lifecycle events from the Application to ActivityStateManager, passing a fixed
 * integer code per callback: 2 for created, 3 started, 4 resumed, 5 paused, 6 stopped and 7
 * destroyed. Saving instance state forwards nothing. One shared instance comes from getInstance,
 * and register and unregister attach it to or detach it from the Application. mIsInited records
 * whether it is currently attached, so repeated calls stay balanced.
 */
package com.cydetec.sdk.analytics.internal.appstate.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AnalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * True between a register call and the next unregister call; unregister does nothing while it
     * is false.
     */
    private boolean mIsInited = false;

    /**
     * Returns the same instance on every call, so registering through it and unregistering through
     * it act on one callback object.
     */
    public static AnalyticsActivityLifecycleCallbacks getInstance() {
        return InstanceHolder.sInstance;
    }

    private AnalyticsActivityLifecycleCallbacks() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Each forwarding callback resolves ActivityStateManager at the time of the event rather
        // than caching it.
        ActivityStateManager.getInstance().onActivityLifecycleEvent(activity, 2);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityStateManager.getInstance().onActivityLifecycleEvent(activity, 3);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityStateManager.getInstance().onActivityLifecycleEvent(activity, 4);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityStateManager.getInstance().onActivityLifecycleEvent(activity, 5);

    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityStateManager.getInstance().onActivityLifecycleEvent(activity, 6);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStateManager.getInstance().onActivityLifecycleEvent(activity, 7);
    }

    /**
     * Unregistering first when already marked inited removes any earlier registration of this
     * instance. Without it, a second registration would deliver every lifecycle event twice.
     */
    public void register(Context context) {
        // The application context must be an Application, otherwise this cast throws
        // ClassCastException.
        Application application = (Application) context.getApplicationContext();

        if (mIsInited) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application.registerActivityLifecycleCallbacks(this);
        mIsInited = true;
    }

    public void unregister(Context context) {
        // Resetting the flag after unregistering means a later register call attaches again
        // without a redundant unregister.
        if (mIsInited) {
            Application application = (Application) context.getApplicationContext();
            application.unregisterActivityLifecycleCallbacks(this);
            mIsInited = false;
        }
    }

    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is first touched, which happens on the first getInstance call.
         */
        public static AnalyticsActivityLifecycleCallbacks sInstance = new AnalyticsActivityLifecycleCallbacks();

        private InstanceHolder() {
        }
    }
}
