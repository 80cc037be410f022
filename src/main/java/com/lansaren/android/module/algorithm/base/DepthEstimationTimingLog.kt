/*
 * Deferred action that stores the elapsed milliseconds of one estimateDepth call in the shared
 * LongRef and logs it; for example, begin 1000 and finish 1450 give 450.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.log.RsLog
import kotlin.jvm.internal.Ref

internal class DepthEstimationTimingLog(
    private val duration: Ref.LongRef,
    private val finishTime: Long,
    private val beginTime: Long
) : () -> Unit {
    override fun invoke() {
        duration.element = finishTime - beginTime
        RsLog.logDefault("alignPanorama每次深度推测时长${duration.element}")
    }
}
