/*
 * Runs a polling task repeatedly on one background thread, starting at once with a one-second gap
 * between the end of one run and the start of the next. Stop shuts the executor down for good, so
 * a stopped instance rejects any later schedule call.
 */
package com.lansaren.android.device.galois4

import com.lansaren.android.log.RsLog
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class ScheduledPollingService {
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var pollingInterval: Long = TimeUnit.SECONDS.toMillis(1)

    /** 以固定间隔在单线程中反复执行任务 */
    fun schedule(taskRunnable: () -> Unit) {
        executor.scheduleWithFixedDelay(
            { taskRunnable.invoke() },
            0,
            pollingInterval,
            TimeUnit.MILLISECONDS
        )
    }

    fun stop() {
        RsLog.logDefault("伽罗化P4, 停止轮询")
        executor.shutdownNow()
    }
}
