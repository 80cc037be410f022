/*
 * Base type for millisecond timeouts; negative values throw on construction.
 */
package com.lansaren.module.device

sealed class Timeout(val timeoutMillis: Long) {
    init {
        if (timeoutMillis < 0) {
            throw Exception("timeout must >= 0 $timeoutMillis")
        }
    }
}
