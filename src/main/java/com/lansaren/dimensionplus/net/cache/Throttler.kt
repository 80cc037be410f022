/*
 * Lets a call through at most once per interval milliseconds, counted from the last call that was
 * let through.
 */
package com.lansaren.dimensionplus.net.cache

/*
时间差，表示最后一次的时间和当前时间的差距
interval 是一个防抖时间间隔，只有超过这个间隔，才不会被节流。
*/
class Throttler(private val interval: Long = 1500) {
    private var lastTime: Long = 0

    @Synchronized
    fun isThrottled(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastTime > interval) {
            lastTime = now
            return false  // 已超过间隔，不节流
        }
        return true  // 仍在间隔内，节流
    }
}
