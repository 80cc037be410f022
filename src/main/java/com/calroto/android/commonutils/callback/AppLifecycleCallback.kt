/*
 * Receives app-wide start and stop events from RsActivityLifecycleCallbacks.
 */
package com.calroto.android.commonutils.callback

interface AppLifecycleCallback {

    fun onAppStarted()

    fun onAppStopped()
}
