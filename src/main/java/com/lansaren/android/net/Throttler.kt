/*
 * Lets a caller act at most once per interval milliseconds, 1500 by default.
 */
package com.lansaren.android.net

class Throttler @JvmOverloads constructor(
    private val interval: Long = 1500
) {

    private var lastTimeMillis: Long = 0

    @Synchronized
    fun isThrottled(): Boolean {
        //首次执行,或者超过间隔
        return System.currentTimeMillis().let {
            // lastTimeMillis starts at 0, so the first call passes, and a gap equal to the
            // interval stays throttled.
            if (it - lastTimeMillis > interval) {
                lastTimeMillis = it
                return false
            }
            return true
        }
    }

}
