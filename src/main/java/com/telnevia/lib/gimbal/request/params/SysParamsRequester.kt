/*
 * Sends the single request held by a SysParamsRequesterBuilderImpl to one of six abstract methods,
 * chosen by its requestId (0x4D, 0x4E or 0x4F) and by whether it is a set. execGet ignores set
 * requests and execSet ignores get requests, so calling the wrong one does nothing. Other ids, a
 * missing request and other builder types are ignored in the same silent way. Only the tag, the
 * resend flag and the priority are taken from the builder; the destination address and the
 * no-response send count are not passed on.
 */
package com.telnevia.lib.gimbal.request.params

import com.telnevia.lib.gimbal.request.SysParamsRequesterBuilder
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal abstract class SysParamsRequester(
    device: GimbalDevice?,
    builder: SysParamsRequesterBuilder
) : BaseParamsRequester(device, builder) {
    override fun execGet() {
        if (builder is SysParamsRequesterBuilderImpl && builder.getRequest() != null) {
            val request = builder.getRequest()
            // Only get requests go further here; a set request leaves execGet without any call.
            if (!request!!.isSet()) {
                when (request.requestId) {
                    0x4D -> getParam77(
                        builder.getTag(),
                        request.paramId,
                        builder.isResendWhenTimeout(),
                        builder.getPriority()
                    )
                    0x4E -> getParam78(
                        builder.getTag(),
                        request.paramId,
                        builder.isResendWhenTimeout(),
                        builder.getPriority()
                    )
                    0x4F -> getParam79(
                        builder.getTag(),
                        request.paramId,
                        builder.isResendWhenTimeout(),
                        builder.getPriority()
                    )
                }
            }
        }
    }

    override fun execSet() {
        if (builder is SysParamsRequesterBuilderImpl && builder.getRequest() != null) {
            val request = builder.getRequest()
            if (request!!.isSet()) {
                // The value is cast with as, so a request whose value is not an Int throws
                // ClassCastException before any method is chosen.
                val value = request.value as Int
                // Any requestId other than these three matches no branch, so no method is called
                // and no response is sent.
                when (request.requestId) {
                    0x4D -> setParam77(
                        builder.getTag(),
                        request.paramId,
                        value,
                        builder.isResendWhenTimeout(),
                        builder.getPriority()
                    )
                    0x4E -> setParam78(
                        builder.getTag(),
                        request.paramId,
                        value,
                        builder.isResendWhenTimeout(),
                        builder.getPriority()
                    )
                    0x4F -> setParam79(
                        builder.getTag(),
                        request.paramId,
                        value,
                        builder.isResendWhenTimeout(),
                        builder.getPriority()
                    )
                }
            }
        }
    }

    /**
     * The number in each method name is the decimal form of its request id: 0x4D is 77, 0x4E is 78
     * and 0x4F is 79.
     */
    abstract fun setParam77(
        tag: String?,
        paramId: Int,
        value: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    )

    abstract fun getParam77(
        tag: String?,
        paramId: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    )

    abstract fun setParam79(
        tag: String?,
        paramId: Int,
        value: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    )

    abstract fun getParam79(
        tag: String?,
        paramId: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    )

    abstract fun setParam78(
        tag: String?,
        paramId: Int,
        value: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    )

    abstract fun getParam78(
        tag: String?,
        paramId: Int,
        resendWhenTimeout: Boolean,
        priority: Int
    )
}
