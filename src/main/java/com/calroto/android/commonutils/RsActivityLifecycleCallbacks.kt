/*
 * Counts started activities to tell when the app as a whole becomes visible or fully hidden, and
 * notifies every registered AppLifecycleCallback at each of these two transitions.
 */
package com.calroto.android.commonutils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.calroto.android.commonutils.callback.AppLifecycleCallback

class RsActivityLifecycleCallbacks: Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities that have had onStart and not yet onStop.
     */
    private var startedCount = 0

    private val appLifecycleCallbacks by lazy { mutableListOf<AppLifecycleCallback>() }

    fun addAppLifecycleCallback(appLifecycleCallback: AppLifecycleCallback){
        appLifecycleCallbacks.add(appLifecycleCallback)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        ++startedCount
        // Only the change from zero to one notifies, so starting further activities while one is
        // already started does nothing.
        if(startedCount == 1){
            appLifecycleCallbacks.forEach { callback ->
                callback.onAppStarted()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
       // The count is clamped at zero so that an unmatched stop cannot leave it negative, which
       // would stop the next start from reaching one.
       if (--startedCount <= 0) {
            startedCount = 0
            appLifecycleCallbacks.forEach { callback ->
                callback.onAppStopped()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
