/*
 * Runs only the last of a burst of calls. Each execute cancels the previous Timer and schedules
 * the new action after delayMillis on a fresh Timer thread. The task cancels that Timer once it
 * has run, so the thread ends.
 */
package com.lansaren.android.utils

import java.util.Timer
import java.util.TimerTask

class DebounceUtil(private val delayMillis: Long) {

    private var timer: Timer? = null

    fun execute(runnable: () -> Unit) {
        // Cancelling the previous timer drops its task if it has not started yet.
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

        timer = newTimer
        newTimer.schedule(task, delayMillis)
    }

    fun debounce(runnable: () -> Unit) = execute(runnable)

}
