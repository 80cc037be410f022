package com.lansaren.android.utils

import android.app.Activity

object StatusBarHelper {

    /**
     * Transparent status bar over the content; darkIcons selects dark status bar icons.
     */
    @JvmStatic
    fun setTranslucentStatusBar(activity: Activity, darkIcons: Boolean) {
        StatusBarUtils.setActivityStatusBarTransparent(activity)
        StatusBarUtils.setActivityStatusBarDarkIcon(activity, darkIcons)
    }
}
