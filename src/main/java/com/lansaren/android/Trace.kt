/*
 * Times one span in wall-clock milliseconds; calling end before start measures from the epoch.
 */
package com.lansaren.android

class Trace(var desc: String) {
    private var startTime = 0L
    fun start(): String {
        startTime = System.currentTimeMillis()
        return "$desc start"
    }

    fun end(): String {
        return "$desc end duration ${System.currentTimeMillis() - startTime}"
    }
}
