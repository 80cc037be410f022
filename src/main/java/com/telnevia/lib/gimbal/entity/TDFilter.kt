/*
 * Base for tracking filters whose filter call mutates the shared params, with a sign-based fhan
 * helper.
 */
package com.telnevia.lib.gimbal.entity

abstract class TDFilter<T : FilterParams>(val params: T) {
    private fun fsg(x: Float, y: Float): Float {
        // Gives 1 when |x| < y for positive y and 0 otherwise, so fsg(0.5, 1) = (1 - (-1)) shr 1 =
        // 1.
        return ((sign(x + y) - sign(x - y)) shr 1).toFloat()
    }

    private fun sign(x: Float): Int {
        return if (x >= 0) 1 else -1
    }

    fun fhan(x: Float, v: Float, r: Float, h: Float): Float {
        // A zero r or h would make d zero, and a/d below would divide by it.
        if (r == 0f || h == 0f) return 0f
        val d = r * h * h
        val a0 = h * v
        val y = x + a0
        val a1 = Math.sqrt((d * (d + 8 * Math.abs(y))).toDouble()).toFloat()
        val a2 = a0 + 0.5f * sign(y) * (a1 - d)
        val a = (a0 + y - a2) * fsg(y, d) + a2
        val sa = fsg(a, d)
        return -r * (a / d - sign(a)) * sa - r * sign(a)
    }

    abstract fun filter(target: Float)
}
