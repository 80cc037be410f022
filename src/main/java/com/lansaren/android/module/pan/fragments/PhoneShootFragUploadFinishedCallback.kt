/*
 * Handles the end of uploading a scan's remaining files. On success it reports an
 * onOriginScanDataUpload event and then submits the scan for processing. On failure it marks the
 * scan false in flagMap.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import org.json.JSONObject

/**
 * 其余文件上传结束后的回调
 */
// false 普通情况上传失败
internal class PhoneShootFragUploadFinishedCallback(
    private val serverProjectId: String,
    private val frag: PhoneShootFrag,
    private val scanId: String,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Duration is measured from frag.finishShootTime. For example, a shoot finished at 10000
        // and a callback at 25000 gives 15000.
        if (success) {
            // 埋点上报 原始数据上传
            frag.digVModel.dig(
                DigRequest(
                    eventName = "onOriginScanDataUpload",
                    action = JSONObject()
                        // 项目id
                        .put("project_id", serverProjectId)
                        // 本地的项目id
                        .put("offline_id", frag.phoneShootVModel.getProjectId())
                        // 图集id
                        .put("scanID", scanId)
                        // 花费的时间
                        .put(
                            "duration",
                            (System.currentTimeMillis() - frag.finishShootTime)
                        )
                        // 成功，失败
                        .put("status", 1)
                        .toString(),
                    uiCode = "onOriginScanDataUpload"
                )
            )
            RsLog.logDefault("服务端全景深度上传其余文件成功，准备submit")
            // 成功时才会调用process最后一步操作
            frag.submitToProcess(serverProjectId, scanId, true)
        } else {
            // Failure neither reports an event nor submits. It only sets this scan's entry in
            // phoneShootVModel.flagMap to false.
            frag.phoneShootVModel.flagMap[scanId] = false
        }
    }
}
