/*
 * Holds the settings for one scan. The Builder defaults prefer to PreferUnsigned and turns its
 * Timeout into plain milliseconds, where 0 means scan until stopped.
 */
package com.lansaren.module.device

import com.lansaren.android.model.DeviceType

data class ScanParam private constructor(
    val deviceType: DeviceType,
    val timeout: Long,
    val prefer: Prefer,
) {
    class Builder(
        private val deviceType: DeviceType,
        private val timeout: Timeout
    ) {
        private var prefer: Prefer = PreferUnsigned

        /**
         * Returns the same builder so that calls can be chained.
         */
        fun setPrefer(prefer: Prefer) = apply {
            this.prefer = prefer
        }

        fun build() = ScanParam(
            deviceType,
            timeout.timeoutMillis,
            prefer
        )
    }
}
