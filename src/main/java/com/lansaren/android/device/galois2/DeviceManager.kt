/*
 * Serialises device shoot and cancel requests onto one background HandlerThread, started lazily
 * the first time work is posted. Every read and write of the running task and its parameters
 * happens inside posted lambdas, so they run one at a time on that thread without locks. Each
 * ShootTask gets a callback that posts the clearing of that state, and requests that cannot reach
 * a task are reported through NoticeCenter.
 */
package com.lansaren.android.device.galois2

import android.os.Handler
import android.os.HandlerThread
import com.lansaren.android.device.galois2.params.ShootParam
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException

object DeviceManager {

    private val handlerLazy = lazy {
        HandlerThread("DeviceManager").run {
            start()
            Handler(looper)
        }
    }

    private val handler: Handler
        get() = handlerLazy.value

    private var currentParam: ShootParam? = null

    // Clears the running shoot state on the handler thread once a task is done
    private val onShootFinish = {
        postToHandler {
            currentParam = null
            currentTask = null
        }
    }
    private var currentTask: ShootTask? = null

    internal fun cancelShoot() {
        postToHandler {
            // With no task running, a start and then a failure with code 400033 are sent, so
            // listeners still see a paired outcome.
            if (currentTask == null) {
                NoticeCenter.sendShootCancelStart()
                NoticeCenter.sendShootCancelFailed(
                    RsException(
                        400033,
                        "no running shoot task"
                    )
                )
                return@postToHandler
            }
            currentTask?.cancel()
        }
    }

    private fun postToHandler(function: () -> Unit) {
        handler.post {
            function.invoke()
        }
    }

    internal fun shoot(param: ShootParam) {
        postToHandler {
            if (currentTask != null) {
                // Compared with ==, so ShootParam's equals decides which repeat request is dropped
                // with only a log line.
                if (param == currentParam) {
                    RsLog.logDefault("有相同的shootParam 正在拍摄，忽略 $param")
                    return@postToHandler
                }
                NoticeCenter.sendShootStart(param.projectId, param.scanId)
                NoticeCenter.sendShootFailed(
                    param,
                    RsException(
                        400032,
                        "the task of ${currentTask?.getName()} is running"
                    )
                )
                return@postToHandler
            }
            // The clearing lambda is itself posted, so it runs after this block finishes and
            // cannot be overwritten by the currentParam assignment below.
            currentTask = ShootTask(param.scanId, onShootFinish)
            currentTask?.start(param)
            currentParam = param
        }
    }
}
