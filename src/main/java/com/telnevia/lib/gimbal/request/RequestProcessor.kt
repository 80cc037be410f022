/*
 * Sends BaseRequests one at a time. Requests wait in a priority-ordered queue, one is current, and
 * a worker loop on the given executor watches it for resend or timeout. enqueue inserts a request
 * and starts the worker if it is idle. dispatchNext sends the next request and is called from
 * outside with response events and from checkTimeout, and run exits when nothing is current.
 * Queue, tags and current are changed under the instance lock, and timeouts are reported as failed
 * ResponseEvents.
 */
package com.telnevia.lib.gimbal.request

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.GimbalParam
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.util.concurrent.ExecutorService

class RequestProcessor(gimbal: Gimbal, executor: ExecutorService) : Runnable {
    /**
     * Kept in descending priority order by enqueue; equal priorities keep their arrival order.
     */
    private val taskQueue = ArrayList<BaseRequest>()
    /**
     * Tags marked by addTag. A non-fast dispatchNext while the current request carries one of them
     * drops every queued request with that tag and reports each as timed out.
     */
    private val activeTags = ArrayList<String>()
    private val gimbal: Gimbal
    private var current: BaseRequest? = null
    private val executor: ExecutorService
    @Volatile
    private var running = false

    init {
        this.gimbal = gimbal
        this.executor = executor
    }

    fun getCurrent(): BaseRequest? {
        return current
    }

    /**
     * Finds the slot after the last request whose priority is at least c's. For queued priorities
     * 5, 3, 1, a new 3 goes to index 2, giving 5, 3, 3, 1; a 6 finds no slot and goes first, and a
     * 0 is appended.
     */
    @Synchronized
    fun enqueue(c: BaseRequest?) {
        if (c == null) {
            return
        }
        val count = taskQueue.size
        var index = -1
        for (i in 0 until count) {
            if (taskQueue[i].priority >= c.priority) {
                if (i < taskQueue.size - 1 && taskQueue[i + 1].priority < c.priority) {
                    index = i + 1
                    break
                } else if (i == taskQueue.size - 1) {
                    index = i + 1
                    break
                }
            }
        }
        if (index == -1) {
            taskQueue.add(0, c)
        } else if (index >= taskQueue.size) {
            taskQueue.add(c)
        } else {
            taskQueue.add(index, c)
        }
        // If the worker is still running but has no current request, sending here lets its locked
        // re-check see a request and keep looping.
        if (!running) {
            running = true
            dispatchNext(false, null)
            executor.execute(this)
        } else if (current == null) {
            dispatchNext(false, null)
        }
    }

    /**
     * A null device cancels every queued request, and each removed request gets a timeout event;
     * the current request is left in place.
     */
    @Synchronized
    fun cancelFor(device: GimbalDevice?) {
        val it = taskQueue.iterator()
        while (it.hasNext()) {
            val c = it.next()
            if (device == null || device == c.device) {
                it.remove()
                notifyTimeout(c)
            }
        }
    }

    @Synchronized
    fun addTag(tag: String) {
        if (!activeTags.contains(tag)) {
            activeTags.add(tag)
        }
    }

    /**
     * fast skips tag cleanup. If the next queued entry is the same object as the previous current
     * one, the event is dispatched for it too and dispatch moves on without resending.
     */
    @Synchronized
    fun dispatchNext(fast: Boolean, event: ResponseEvent?) {
        val previous = current
        if (taskQueue.isEmpty()) {
            current = null
            return
        }
        if (!fast && current != null && activeTags.contains(current!!.tag)) {
            val it = taskQueue.iterator()
            while (it.hasNext()) {
                val c = it.next()
                if (c.tag == current!!.tag) {
                    it.remove()
                    notifyTimeout(c)
                }
            }
            activeTags.remove(current!!.tag)
        }
        // Tag cleanup may have emptied the queue.
        if (taskQueue.isEmpty()) {
            current = null
            return
        }
        current = taskQueue.removeAt(0)
        if (fast && current == previous) {
            event?.let {
                this.gimbal.internalObservable.dispatchResponse(it)
            }
            dispatchNext(true, event)
        } else {
            // The query time is refreshed before sending, and checkTimeout measures its overall
            // limit from queryTime.
            current!!.updateQueryTime()
            current!!.send()
        }
    }

    /**
     * 检查是否超时
     */
    private fun checkTimeout() {
        current?.apply {
            // A zero time means the current request has not been stamped yet, so no timeout is
            // judged.
            if (queryTime == 0L || sendTime == 0L) {
                return
            }
            // A positive configured timeout wins; otherwise protocol type 2 uses 600 ms and the
            // others use 3000 ms.
            val timeoutDuration =  if (gimbal.config.requestTimeoutMillis > 0)  {
                gimbal.config.requestTimeoutMillis
            } else {
                if (device.properties.protocolType == 2) {
                    600
                } else {
                    3000
                }
            }

            // Inside the limit, the request waits until resendIntervalWhenTimeout has passed since
            // sendTime and then resends if allowed; with resend off it falls through and times out
            // at that point. For example, with a limit of 3000 and an interval of 500, it times
            // out after 500 ms when resend is off.
            if (System.currentTimeMillis() - queryTime <= timeoutDuration) {
                if (System.currentTimeMillis() - sendTime <= gimbal.config.resendIntervalWhenTimeout) {
                    return
                }
                if (resendWhenTimeout) {
                    send()
                    return
                }
            }
            notifyTimeout(this)
            dispatchNext(false, null)
        }
    }

    /**
     * 发送超时通知
     */
    private fun notifyTimeout(request: BaseRequest) {
        // Set commands report response type 1 and others type 2; request ids 77, 78 and 79 also
        // carry their subId and a GimbalParam of that subId with value 0.
        val respType = if (request.setCommand) 1 else 2
        when (request.requestId) {
            77, 79, 78 -> {
                gimbal.internalObservable.dispatchResponse(ResponseEvent(request.device, request.tag, request.requestId, respType, false, GimbalParam(request.subId, 0)).setSubId(request.subId).apply {
                    description = "设备响应超时"
                })
            }
            else -> {
                gimbal.internalObservable.dispatchResponse(ResponseEvent(request.device, request.tag, request.requestId, respType, false).apply {
                    description = "设备响应超时"
                })
            }
        }
    }

    /**
     * Polls every 10 ms. The unlocked null check is repeated under the lock, so the loop cannot
     * exit while enqueue is installing a new current request.
     */
    override fun run() {
        try {
            while (true) {
                if (current == null) {
                    synchronized(this) {
                        if (current == null) {
                            running = false
                            return
                        }
                    }
                }
                checkTimeout()
                Thread.sleep(10)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Also cleared after an exception, so a later enqueue starts a new worker.
            running = false
        }
    }

    companion object
}
