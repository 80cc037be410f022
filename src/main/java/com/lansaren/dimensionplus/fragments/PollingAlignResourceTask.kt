/*
 * Runnable executed on each polling tick. It checks the run id, then asks the fragment's
 * ApiService for the align resource state. The response goes to a PollingAlignResourceCallback
 * built from the same shared flag, future holder and callbacks.
 */
package com.lansaren.dimensionplus.fragments

import com.google.gson.JsonObject
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.user.UserCenter
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * 轮询 align 资源的任务
 */
internal class PollingAlignResourceTask constructor(
    private val runId: String?,
    private val shouldBreak: Ref.ObjectRef<AtomicBoolean>,
    private val failCallback: (String) -> Unit,
    private val fragment: ProjectListFragment,
    private val scheduledFuture: Ref.ObjectRef<ScheduledFuture<*>>,
    private val successCallback: (JsonObject) -> Unit
) : Runnable {
    override fun run() {
        // A null or empty run id sets the flag, so the fail callback fires only on the first such
        // tick; the future itself is not cancelled here.
        if (runId.isNullOrEmpty() && shouldBreak.element.get().not()) {
            shouldBreak.element.set(true)
            failCallback("runId为空")
            return
        }
        // Each tick creates a new callback, but all of them share the Ref holders, so a success
        // seen by any one stops the rest.
        DataRepository.request(
            fragment.apiService.pollingAlignResource(
                UserCenter.getInstance().userId,
                runId
            ), PollingAlignResourceCallback(
                shouldBreak, scheduledFuture, failCallback, successCallback
            )
        )
    }
}
