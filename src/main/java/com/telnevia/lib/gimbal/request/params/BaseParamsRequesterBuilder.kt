/*
 * Holds the delivery options a requester reads when it sends commands: resend on timeout,
 * priority, tag, the send count for commands without a response, and the destination address.
 * Setters store values in private fields without checking them, and getters return them. Defaults
 * are resend on, priority and destination -1, and no tag.
 */
package com.telnevia.lib.gimbal.request.params

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.request.ParamsRequesterBuilder
import com.telnevia.lib.gimbal.transport.GimbalDevice

abstract class BaseParamsRequesterBuilder(val device: GimbalDevice?) :
    ParamsRequesterBuilder {
    private var resendWhenTimeout = true
    private var priority = -1
    private var tag: String? = null
    /**
     * Read from the global config once, when the builder is constructed, so later config changes
     * do not reach an existing builder.
     */
    private var noResponseCmdSendTimes = Gimbal.instance.config.defaultNoResponseCmdSendTimes
    private var destAddress = -1
    override fun setResendWhenTimeout(value: Boolean) {
        resendWhenTimeout = value
    }

    /**
     * Has the same effect as setResendWhenTimeout, but it is not an override, so it is reachable
     * only through this class.
     */
    fun updateResendWhenTimeout(value: Boolean) {
        resendWhenTimeout = value
    }

    override fun setPriority(priority: Int) {
        this.priority = priority
    }

    /**
     * GeneralParamsRequesterBase overwrites this tag with its watcher uuid whenever a callback is
     * set.
     */
    override fun setTag(tag: String) {
        this.tag = tag
    }

    override fun setNoResponseCmdSendTimes(noResponseCmdSendTimes: Int) {
        this.noResponseCmdSendTimes = noResponseCmdSendTimes
    }

    override fun setDestAddress(destAddress: Int) {
        this.destAddress = destAddress
    }

    fun isResendWhenTimeout(): Boolean {
        return resendWhenTimeout
    }

    fun getPriority(): Int {
        return priority
    }

    fun getTag(): String? {
        return tag
    }

    fun getNoResponseCmdSendTimes(): Int {
        return noResponseCmdSendTimes
    }

    fun getDestAddress(): Int {
        return destAddress
    }
}
