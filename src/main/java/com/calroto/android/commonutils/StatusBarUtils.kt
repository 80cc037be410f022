/*
 * Each method casts the context to Activity and changes that activity's window. The color and
 * transparency methods clear the translucent-status flag and turn on drawing of system bar
 * backgrounds; statusBarColor has no effect without both. The dark-mode method changes only the
 * light-status-bar bit.
 */
package com.calroto.android.commonutils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Status bar settings of an activity's window. A context that is not an Activity is ignored.
 */
object StatusBarUtils {

    fun setActivityStatusBarColor(context: Context, @ColorRes colorRes: Int) {
        val activity = context as? Activity ?: return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The color resource is resolved against the activity, so themed and night-mode colors
        // follow its configuration.
        window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * isDark: dark status bar icons, for a light status bar.
     */
    fun setStatusBarDarkMode(context: Context, isDark: Boolean) {
        val activity = context as? Activity ?: return
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so on older systems the
        // call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decorView = activity.window.decorView
        // Other visibility flags are kept: only the light-status bit is set or masked out.
        decorView.systemUiVisibility = if (isDark) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /**
     * Lays the content out behind a transparent status bar.
     */
    fun makeActivityStatusBarTransparent(context: Context) {
        val activity = context as? Activity ?: return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_FULLSCREEN lays content out under the status bar; LAYOUT_STABLE keeps the insets
        // steady when the system bars show or hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // A transparent color lets the content laid out behind the bar show through.
        window.statusBarColor = Color.TRANSPARENT
    }
}
