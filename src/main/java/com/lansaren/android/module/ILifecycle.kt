/*
 * Four lifecycle callbacks that ModuleScope and ModuleServer forward to modules.
 */
package com.lansaren.android.module

interface ILifecycle {
    fun onCreate()

    fun onDestroy()

    fun onPause()

    fun onResume()
}
