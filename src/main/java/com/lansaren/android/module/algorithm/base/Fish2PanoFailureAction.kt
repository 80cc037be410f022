/*
 * Function object that, when run, reports a failed Fish2Pano step by sending the callback a
 * Fish2PanoResult in Failed state with the request and RsException 400007. The error goes inside
 * the result, not in the callback's first argument.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.Fish2PanoRequest
import com.lansaren.android.algorithm.Fish2PanoResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

class Fish2PanoFailureAction(
    val callback: ModuleCallback?,
    val request: Fish2PanoRequest
) :
    () -> Unit {
    override fun invoke() {
        callback?.onReply(
            null,
            Fish2PanoResult(
                AlgorithmState.Failed,
                request,
                RsException(400007, "鱼眼图生成全景图算法失败")
            )
        )
    }
}
