/*
 * Application.ActivityLifecycleCallbacks with all seven callbacks native. Once registered on an
 * Application, it is called on the main thread for every activity's lifecycle change. That gives a
 * single place to keep RiskManager.topActivity pointing at the current activity.
 */
package com.ke.riskplatform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$2 implements Application.ActivityLifecycleCallbacks {
    static {
        StubApp.interface11(33148);
    }
    @Override
    public native void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState);

    @Override
    public native void onActivityStarted(@NonNull Activity activity);

    /**
     * onActivityResumed and onActivityPaused bracket the period when an activity is in the
     * foreground.
     */
    @Override
    public native void onActivityResumed(@NonNull Activity activity);

    @Override
    public native void onActivityPaused(@NonNull Activity activity);

    @Override
    public native void onActivityStopped(@NonNull Activity activity);

    @Override
    public native void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState);

    /**
     * After onActivityDestroyed, any reference still held to this activity points at a finished
     * instance.
     */
    @Override
    public native void onActivityDestroyed(@NonNull Activity activity);

}
