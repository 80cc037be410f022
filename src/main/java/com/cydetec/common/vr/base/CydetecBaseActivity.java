/*
 * Forwards each of the six activity lifecycle callbacks to the DotActivityLifeCycleManager
 * singleton, always after the FragmentActivity superclass has done its own handling, so any
 * subclass gets the tracking calls just by extending this class.
 */
package com.cydetec.common.vr.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tendcloud.dot.DotActivityLifeCycleManager;

/**
 * 仅用于统计埋点
 */
public class CydetecBaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework's creation runs first; the saved-state bundle, null on a fresh start, is
        // then passed to the tracker as it came in.
        super.onCreate(savedInstanceState);
        //统计埋点
        DotActivityLifeCycleManager.getInstance().dispatchActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //统计埋点
        DotActivityLifeCycleManager.getInstance().dispatchActivityDestroyed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计埋点
        DotActivityLifeCycleManager.getInstance().dispatchActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计埋点
        DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //统计埋点
        DotActivityLifeCycleManager.getInstance().dispatchActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //统计埋点
        DotActivityLifeCycleManager.getInstance().dispatchActivityStopped(this);
    }
}
