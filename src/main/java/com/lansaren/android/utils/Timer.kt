/*
 * Repeating tick timer built on a Handler, which binds to the Looper of the thread that creates
 * it. start and startDelayed clear pending messages, mark the timer running and post message 0.
 * handleMessage calls onTick and then reposts itself after intervalMillis while isRunning holds.
 * stop clears the flag and removes every pending message, which ends the loop.
 */
package com.lansaren.android.utils

import android.os.Handler
import android.os.Message

open class Timer(var intervalMillis: Long = 1000) : Handler() {

    var callback: Callback? = null
        /**
         * This JVM name keeps the property setter from clashing with the setCallback(Callback?)
         * overload below, which has the same signature.
         */
        @JvmName("setCallbackValue") set

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setCallback(block: () -> Unit) {
        callback = object : Callback {
            override fun onTick() {
                block()
            }
        }
    }

    private var startTimeMillis = 0L
    private var lastTickMillis = 0L

    var isRunning = false
        private set

    fun start() {
        stop()
        isRunning = true
        startTimeMillis = System.currentTimeMillis()
        sendEmptyMessage(0)
    }

    fun startDelayed(delayMillis: Long) {
        stop()
        isRunning = true
        startTimeMillis = System.currentTimeMillis()
        sendEmptyMessageDelayed(0, delayMillis)
    }

    fun stop() {
        isRunning = false
        removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        lastTickMillis = System.currentTimeMillis()
        callback?.onTick()
        // This is checked after onTick, so a callback that calls stop() ends the loop. Each delay
        // counts from the end of this tick, so ticks drift by the time the callback takes.
        if (!isRunning) {
            return
        }
        sendEmptyMessageDelayed(0, intervalMillis)
    }

    interface Callback {
        fun onTick()
    }
}
