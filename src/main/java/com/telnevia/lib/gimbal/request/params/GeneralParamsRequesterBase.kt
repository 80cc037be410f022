/*
 * Splits the builder's requests into get and set lists at construction. execGet and execSet then
 * pass each request of their list to the subclass's requestGet or requestSet, with the builder's
 * shared options. When a callback is present, a RequestWatcher sized to the list is started and
 * its uuid replaces the builder tag, so every request in that batch carries the uuid. A builder
 * that is not GeneralParamsRequesterBuilderImpl leaves both lists empty, and both exec methods
 * then do nothing.
 */
package com.telnevia.lib.gimbal.request.params

import android.content.Context
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.ParamsRequest
import com.telnevia.lib.gimbal.request.RequestWatcher
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal abstract class GeneralParamsRequesterBase(
    val context: Context,
    device: GimbalDevice?,
    builder: GeneralParamsRequesterBuilder
) : BaseParamsRequester(device, builder) {
    private val getRequests = ArrayList<ParamsRequest>()
    private val setRequests = ArrayList<ParamsRequest>()

    init {
        if (builder is GeneralParamsRequesterBuilderImpl) {
            for (request in builder.requests) {
                // For example, three requests of which two are sets give setRequests a size of 2
                // and getRequests a size of 1.
                if (request.isSet()) {
                    setRequests
                } else {
                    getRequests
                }.add(request)
            }
        }
    }

    abstract fun requestGet(tag: String?, requestId: Int, destAddress: Int, value: Any, resendWhenTimeout: Boolean, priority: Int, noResponseCmdSendTimes: Int)
    abstract fun requestSet(tag: String?, requestId: Int, destAddress: Int, value: Any, resendWhenTimeout: Boolean, priority: Int, noResponseCmdSendTimes: Int)

    override fun execGet() {
        if (builder is GeneralParamsRequesterBuilderImpl) {
            if (getRequests.isNotEmpty()) {
                if (builder.getCallback() != null) {
                    if (getRequests.isEmpty()) {
                        builder.getCallback()!!.onFail(null)
                    } else {
                        val watcher = RequestWatcher(false, getRequests.size, builder.getCallback())
                        // On the get path the watcher uuid is also registered with the request
                        // processor before it becomes the tag.
                        Gimbal.instance.requestProcessor.addTag(watcher.uuid)
                        // The tag is written into the builder itself, so it stays there for any
                        // later exec call on the same builder.
                        builder.setTag(watcher.uuid)
                        watcher.start()
                    }
                }
                // Requests go out in list order, each with the tag as it stands after the watcher
                // step.
                for (request in getRequests) {
                    requestGet(
                        builder.getTag(),
                        request.requestId,
                        builder.getDestAddress(),
                        request.value,
                        builder.isResendWhenTimeout(),
                        builder.getPriority(),
                        builder.getNoResponseCmdSendTimes()
                    )
                }
            }
        }
    }

    override fun execSet() {
        if (builder is GeneralParamsRequesterBuilderImpl) {
            if (setRequests.isNotEmpty()) {
                if (builder.getCallback() != null) {
                    if (setRequests.isEmpty()) {
                        builder.getCallback()!!.onFail(null)
                    } else {
                        // The watcher is told this is a set batch and how many requests to expect,
                        // which is the size of setRequests.
                        val watcher = RequestWatcher(true, setRequests.size, builder.getCallback())
                        builder.setTag(watcher.uuid)
                        watcher.start()
                    }
                }
                for (request in setRequests) {
                    requestSet(
                        builder.getTag(),
                        request.requestId,
                        builder.getDestAddress(),
                        request.value,
                        builder.isResendWhenTimeout(),
                        builder.getPriority(),
                        builder.getNoResponseCmdSendTimes()
                    )
                }
            }
        }
    }
}
