/*
 * Storage figures from the options response, with remaining space convertible to gigabytes.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class GetOptionsResultsOptions(
    val totalSpace: Long,
    val remainingSpace: Long,
    val remainingPictures: Long,
    val _ASAI: String,
)  {

    /// 剩余空间单位 G
    fun remainingSpaceByUnitG(): Float = remainingSpace / bytesPerG

    companion object {

        /**
         * Float constant, so division keeps fractions: 1610612736 bytes gives 1.5.
         */
        private const val bytesPerG = 1024 * 1024 * 1024f
    }
}
