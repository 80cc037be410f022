package com.lansaren.android.module.galois.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped

/**
 * 对齐失败，删除点位动作
 */
class AlignFailedDeleteAction(private val port: ShootFragPort, private val scanId: String, private val floor: String) : () -> Unit {
    override fun invoke() {
        val result = port.algorithmModelOf.deletePoint(
            port.getProjectDataModelOf().projectId2,
            scanId,
            floor,
            port.getProjectDataModelOf().deviceType
        )
        RsLog.logTrace("删除点位 $scanId $result")
        // The result is only logged; removal is posted whether the algorithm delete succeeded or
        // not.
        postWrapped(RemoveScanAction(port, scanId))
    }

}
