/*
 * Processes each poll response for align resources. It shares a break flag and a future reference
 * with the polling task through Ref holders. On success it cancels the scheduled future, sets the
 * flag and passes the file list on. On failure it logs and calls the fail callback. Any other
 * state leaves polling running for the next tick.
 */
package com.lansaren.dimensionplus.fragments

import com.google.gson.JsonObject
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseGatewayModel
import com.lansaren.dimensionplus.model.PollingAlignResourceModel
import com.lansaren.dimensionplus.net.DataRepository.RsData
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * 轮询 align 资源的结果回调
 */
internal class PollingAlignResourceCallback constructor(
    private val shouldBreak: Ref.ObjectRef<AtomicBoolean>,
    private val scheduledFuture: Ref.ObjectRef<ScheduledFuture<*>>,
    private val failCallback: (String) -> Unit,
    private val successCallback: (JsonObject) -> Unit
) : (RsData<BaseGatewayModel<PollingAlignResourceModel>>) -> Unit {
    override fun invoke(result: RsData<BaseGatewayModel<PollingAlignResourceModel>>) {
        // 已中断则不再处理
        if (shouldBreak.element.get()) return
        // Null data gives a null state, which matches neither branch, so the response is ignored
        // and polling continues.
        val state = result.data?.state
        if (state == "success") {
            // cancel(false) does not interrupt a run already in progress; the flag set next makes
            // any later callbacks return at the top.
            scheduledFuture.element?.cancel(false)
            shouldBreak.element.set(true)
            // If fileList is null, polling still stops, but successCallback is never called.
            result.data.data?.fileList?.apply {
                successCallback(this)
            }
        } else if (state == "failed") {
            RsLog.logDefault("pollingAlignResource失败" + result.data.status)
            // Unlike the success branch, this one neither cancels the future nor sets the flag.
            failCallback(result.message + result.error + result.data.state)
        }
    }
}
