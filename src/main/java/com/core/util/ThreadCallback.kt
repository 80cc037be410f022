package com.core.util

/**
 * Work run by RunThreadRunnable.
 */
fun interface ThreadCallback {
    fun run()
}
