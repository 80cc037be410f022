/*
 * Hands out parameter requester builders for one device, a new instance on every call, and one
 * push requester that is created lazily and shared afterwards.
 */
package com.telnevia.lib.gimbal.request.params

import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.PushRequester
import com.telnevia.lib.gimbal.request.RequesterProvider
import com.telnevia.lib.gimbal.request.SysParamsRequesterBuilder
import com.telnevia.lib.gimbal.transport.GimbalDevice

class RequesterProviderImpl(private val device: GimbalDevice?) : RequesterProvider {
    /**
     * Volatile together with the double-checked lock in getPushRequester makes a reference
     * assigned by one thread visible to others without taking the lock.
     */
    @Volatile
    private var pushRequester: PushRequester? = null

    override fun getDevice(): GimbalDevice? = device

    override fun getGeneralRequestBuilder(): GeneralParamsRequesterBuilder = GeneralParamsRequesterBuilderImpl(getDevice())

    override fun getSysParamRequestBuilder(): SysParamsRequesterBuilder = SysParamsRequesterBuilderImpl(getDevice())

    override fun getPushRequester(): PushRequester {
        if (pushRequester == null) {
            synchronized(this) {
                if (pushRequester == null) {
                    // Protocol 0 or 1 gets DefaultPushRequester, anything else (including a null
                    // device) gets ControlRequester; the choice is fixed at the first call.
                    pushRequester = when {
                        getDevice()?.properties?.protocolType == 1 -> DefaultPushRequester(getDevice())
                        getDevice()?.properties?.protocolType == 0 -> DefaultPushRequester(getDevice())
                        else -> ControlRequester(getDevice())
                    }
                }
            }
        }
        // The assertion holds because the field is only ever assigned a non-null value above.
        return pushRequester!!
    }
}
