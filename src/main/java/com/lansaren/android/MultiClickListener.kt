/*
 * Calls callback with targetView once the last timestamps.size clicks fall within timeWindow
 * milliseconds. Each click shifts the array left and appends SystemClock.uptimeMillis(). Every
 * lateinit field and clickCount must be set first. Example: with size 3 and a window of 500,
 * clicks at 0, 200 and 400 fire.
 */
package com.lansaren.android

import android.os.SystemClock
import android.view.View

class MultiClickListener : View.OnClickListener {
    lateinit var targetView: View
    var clickCount = 0
    var timeWindow = 0L
    lateinit var callback: ((View) -> Unit)

    lateinit var timestamps: LongArray

    override fun onClick(v: View) {
        System.arraycopy(timestamps, 1, timestamps, 0, timestamps.size - 1)
        timestamps[timestamps.size - 1] = SystemClock.uptimeMillis()
        if (timestamps[timestamps.size - 1] - timestamps[0] < timeWindow) {
            // Zeroing the slots makes the next burst start over; clickCount must not exceed the
            // array size.
            for (i in 0..<clickCount) {
                timestamps[i] = 0L
            }
            callback(targetView)
        }
    }

}
