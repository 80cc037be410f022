package com.lansaren.android.ui.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration

/**
 * Screen shape queries for the UI kit.
 */
object Utils {

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Tablet: the smallest screen width is at least 600dp.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Large screen: a tablet, or a landscape phone.
     */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean = isTablet(context) || isLandscape(context)

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
