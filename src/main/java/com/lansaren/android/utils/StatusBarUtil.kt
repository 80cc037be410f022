package com.lansaren.android.utils

import android.app.Activity
import android.view.View

/**
 * Full-screen pages drawn behind a transparent status bar.
 */
object StatusBarUtil {

    /**
     * Makes the status bar transparent with the content behind it; a given topView gets the status
     * bar height as top padding so it stays below the bar.
     */
    @JvmStatic
    fun setTransparentStatusBar(activity: Activity, topView: View?) {
        StatusBarUtils.setActivityStatusBarTransparent(activity)
        topView?.let {
            it.setPadding(
                it.paddingLeft,
                StatusBarUtils.getStatusBarHeight(activity),
                it.paddingRight,
                it.paddingBottom
            )
        }
    }

    @JvmStatic
    fun setStatusBar(activity: Activity, topView: View?) {
        setTransparentStatusBar(activity, topView)
    }
}
