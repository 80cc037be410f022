package com.lansaren.android.capture.base

import android.content.Context
import com.lansaren.android.project.UserCenter

/**
 * Identity fields the network detection page passes to its trace task.
 */
object DeviceUtils {

    /**
     * The signed-in user's id, or "" when nobody is signed in.
     */
    @JvmStatic
    fun getUid(context: Context): String = UserCenter.getUid() ?: ""

    /**
     * The app's own identifier (its package name), recorded in the detection report next to the
     * target host.
     */
    @JvmStatic
    fun getDomain(context: Context): String = context.packageName
}
