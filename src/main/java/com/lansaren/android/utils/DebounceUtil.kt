package com.lansaren.android.utils

import java.util.Timer
import java.util.TimerTask

class DebounceUtil(private val delayMillis: Long) {

    private var timer: Timer? = null
    private var pendingTask: TimerTask? = null

    /**
     * Runs only the last runnable given within delayMillis, on the timer's own thread.
     */
    fun execute(runnable: () -> Unit) {
        // Cancelling drops the previous task if it has not started yet.
        pendingTask?.cancel()
        timer?.cancel()
        val newTimer = Timer()

        val task = object : TimerTask() {
            override fun run() {
                try {
                    runnable()
                } finally {
                    newTimer.cancel()
                }
            }
        }

        pendingTask = task
        timer = newTimer
        newTimer.schedule(task, delayMillis)
    }

    fun debounce(runnable: () -> Unit) = execute(runnable)

}
