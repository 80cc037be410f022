/*
 * Gives the looper of a single background HandlerThread, created and started on the first access
 * to looper2 and shared by every later caller.
 */
package com.lansaren.android

import android.os.HandlerThread
import android.os.Looper

object RSHandlerThread {
    private val thread by lazy {
        HandlerThread("RSHandlerThread").apply {
            start()
        }
    }

    val looper2: Looper get() = thread.looper
}
