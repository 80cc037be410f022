/*
 * Moves the gimbal back to the fragment's stored angle list when one exists. A trace scope wraps
 * the move and closes with 1 on success and 0 on failure.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.executor.RSExecutors
import androidx.camera.core.impl.utils.futures.FutureCallback
import androidx.camera.core.impl.utils.futures.Futures
import com.lansaren.android.log.RsLog
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper

internal class RecoverPanAction(
    private val panShootFrag: PanShootFrag
): () -> Unit {

    override fun invoke() {
        RsLog.logDefault("======= recoverAngles =" + panShootFrag.angleEntities)
        // With a null list nothing moves and no scope opens. The list is read twice, once for the
        // check and once with !!.
        if (panShootFrag.angleEntities != null) {
            RSTraceWrapper.sharedInstance().beginScope("拍摄", "云台移动", "")
            // With directExecutor, endScope runs on whichever thread completes the move future.
            Futures.addCallback(panShootFrag.panDeviceVModel.moveWithAngles(panShootFrag.angleEntities!!),
                object : FutureCallback<PanMoveResult> {
                    override fun onSuccess(result: PanMoveResult?) {
                        RSTraceWrapper.sharedInstance().endScope("拍摄", "云台移动", 1, "")
                    }

                    override fun onFailure(e: Throwable?) {
                        RSTraceWrapper.sharedInstance().endScope("拍摄", "云台移动", 0, "")
                    }
                }, RSExecutors.directExecutor
            )
        }
    }

}
