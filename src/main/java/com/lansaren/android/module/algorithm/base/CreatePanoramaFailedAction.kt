/*
 * Reports that generating a single panorama failed, always with code -10000 and a fixed message
 * about copying the generated file, for the request's project and scan.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePanoramaRequest
import com.lansaren.android.algorithm.GeneratePanoramaResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback

/**
 * CreatePanoramaFailed
 *
 * @description 单个全景快快拍生成失败
 */
internal class CreatePanoramaFailedAction(
    private val moduleCallback: ModuleCallback?, private val request: GeneratePanoramaRequest
) : Function0<Unit> {
    /**
     * No floor or other request detail is included, and nothing is sent when moduleCallback is
     * null.
     */
    override fun invoke(): Unit {
        moduleCallback?.onReply(null,
            GeneratePanoramaResult(
                algorithmState = AlgorithmState.Failed,
                projectId = request.projectId,
                scanId = request.scanId,
                exception = RsException(
                    code = -10000,
                    msg = "拷贝生成的全景图文件失败"
                )
            )
        )
    }
}
