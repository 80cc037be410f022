package com.lansaren.android.device.poincare.utils

import kotlinx.coroutines.delay

var zeroPoint = Pointf3D(0.0f, 0.0f, 0.0f, 0.0f)
val componentCount = 4
suspend fun delayRun(time:Long, block: suspend () -> Unit){
    kotlinx.coroutines.delay(time)
    block()
}
/**
 * Waits interval ms after every run, including the last, so the call lasts at least times ×
 * interval ms.
 */
suspend fun repeatRun(times: Int, block: suspend () -> Unit, interval: Long = 0) {
    repeat(times) {
        block()
        delay(interval)
    }
}

// Runs block up to Int.MAX_VALUE times, waiting interval ms after each run
suspend fun repeatRun(block: suspend () -> Unit, interval: Long = 0) {
    repeat(Int.MAX_VALUE) {
        block()
        delay(interval)
    }
}
