/*
 * A repeating tick timer built on a Handler for the given Looper, so onTick runs on that Looper's
 * thread. start and startDelayed first clear any pending messages. Each handled message then
 * schedules the next one interval milliseconds later.
 */
package com.lansaren.android.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

open class RSTimer(
    private val interval: Long,
    looper: Looper
) : Handler(looper) {

    interface Callback {
        fun onTick()
    }

    var callback: Callback? = null
    private var startTime = 0L
    private var lastTickTime = 0L
    var running = false

    fun start() {
        stop()
        running = true
        startTime = System.currentTimeMillis()
        sendEmptyMessage(0)
    }

    fun startDelayed(delay: Long) {
        stop()
        running = true
        startTime = System.currentTimeMillis()
        sendEmptyMessageDelayed(0, delay)
    }

    fun stop() {
        running = false
        removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        lastTickTime = System.currentTimeMillis()
        callback?.onTick()
        // running is checked after the callback, so calling stop inside onTick prevents the next
        // tick.
        if (!running) return
        sendEmptyMessageDelayed(0, interval)
    }

}
