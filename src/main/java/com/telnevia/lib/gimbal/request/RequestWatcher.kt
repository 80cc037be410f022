/*
 * Waits for a fixed number of responses tagged with its own random uuid and reports them through a
 * callback. start() runs the object on the executor as a timeout poll that checks once per second,
 * and it registers an observer. Whichever of the observer or the poll finishes first takes the
 * callback through takeCallback(), so onSuccess or onFail fires at most once. Set watchers accept
 * response type 1 and query watchers accept type 2.
 */
package com.telnevia.lib.gimbal.request

import cn.wandersnail.commons.poster.ThreadMode

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.event.RequestObserver
import com.telnevia.lib.gimbal.event.ResponseEvent

import java.util.ArrayList
import java.util.UUID

/**
 * 监听特定TAG的[Runnable]
 */
internal class RequestWatcher(
    private val expectSet: Boolean,
    private val expectedCount: Int,
    private var callback: GeneralParamsRequesterBuilder.Callback?
) : Runnable {
    val uuid: String = UUID.randomUUID().toString()
    private val startTime = System.currentTimeMillis()
    private var success = true
    private val observer = ResponseObserver()
    private val responses = ArrayList<ResponseEvent>()
    private var done: Boolean? = null
    private val gimbal = Gimbal.getInstance()

    @Synchronized
    fun start() {
        // done moves from null to false only once, so repeated start() calls do not schedule or
        // register again.
        if (done == null) {
            done = false
            gimbal.executorService.execute(this)
            gimbal.internalObservable.register(observer)
        }
    }

    /**
     * 取出回调并清空，完成与超时只有一方能拿到
     */
    @Synchronized
    private fun takeCallback(): GeneralParamsRequesterBuilder.Callback? = callback.also { callback = null }

    override fun run() {
        while (true) {
            // Exits both when the watcher was never started (null) and after either path has set
            // done to true.
            if (done != false) {
                return
            }
            val timeout = if (gimbal.config.requestTimeoutMillis > 0) {
                gimbal.config.requestTimeoutMillis
            } else {
                5000
            }
            // The deadline scales with the expected count and is measured from construction. For
            // example, 2 responses with the 5000 ms fallback give 2 × 1.5 × 5000 = 15000 ms.
            if (System.currentTimeMillis() - startTime > expectedCount * 1.5 * timeout) {
                gimbal.internalObservable.unregister(observer)
                val failCallback = takeCallback()
                gimbal.poster.post(ThreadMode.MAIN) {
                    failCallback?.onFail(responses)
                }
                done = true
            } else {
                Thread.sleep(1000)
            }
        }
    }

    private inner class ResponseObserver : RequestObserver {
        override fun isSingleTime(): Boolean {
            return true
        }

        override fun onResponse(event: ResponseEvent): Boolean {
            if (event.tag == uuid && (event.respType == 1 && expectSet || event.respType == 2 && !expectSet)) {
                responses.add(event)
                if (!event.result) {
                    success = false
                }
                gimbal.logger.log(
                    3,
                    "tag: $uuid, reqRespId: ${event.requestId}, respType: ${event.respType}, result: ${event.result}, description: ${event.description}"
                )
            }
            // Checked on every event, matching or not. The callbacks here run on the observer's
            // calling thread, while the timeout path posts its callback to the main thread.
            if (responses.size >= expectedCount) {
                val doneCallback = takeCallback()
                if (success) {
                    doneCallback?.onSuccess(responses)
                } else {
                    doneCallback?.onFail(responses)
                }
                done = true
                return true
            }
            return false
        }
    }
}
