/*
 * Turns a failed poll of the server's panorama depth result into a ModuleException with code
 * -10026, appends the error text, and sends it through the optional callback.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleException

/**
 * 轮询服务端的全景深度结果失败
 */
internal class PollingServerPanoDepthUrlFailure(private val moduleCallback: ModuleCallback?) :
    (String) -> Unit {
    override fun invoke(errMsg: String) {
        moduleCallback?.onReply(
            ModuleException(
                code = -10026,
                msg = "轮询返回失败$errMsg",
            )
        )
    }
}
