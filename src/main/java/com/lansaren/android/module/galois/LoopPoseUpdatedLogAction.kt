/*
 * Stateless callback that logs that the loop-closure pose update has finished.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.log.RsLog

internal object LoopPoseUpdatedLogAction : (() -> Unit) {
	override operator fun invoke(): Unit {
        RsLog.logDefault("回环更新flutter位姿完成")
    }
}
