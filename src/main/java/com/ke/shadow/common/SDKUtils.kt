/*
 * Finds the running Application by reflection on the framework's ActivityThread. It calls the
 * static currentActivityThread method and reads that object's mInitialApplication field. Any
 * exception, including a null field value, returns null instead of propagating.
 */
package com.ke.shadow.common

import android.annotation.SuppressLint
import android.app.Application

object SDKUtils {

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    fun currentApplication(): Application? {
        return try {
            val clazz = Class.forName("android.app.ActivityThread")
            val method = clazz.getDeclaredMethod("currentActivityThread")
            method.isAccessible = true
            val activeThread = method.invoke(null)
            val field = clazz.getDeclaredField("mInitialApplication")
            field.isAccessible = true
            (field.get(activeThread)!!) as Application
        } catch (th: Exception) {
            null
        }
    }
}
