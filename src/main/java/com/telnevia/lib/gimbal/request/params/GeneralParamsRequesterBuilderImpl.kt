/*
 * Collects parameter requests and an optional callback, then builds a requester chosen by the
 * device's protocol type and runs a get or set on it. The builder passes itself to the requester,
 * so requests and callback must be added before build or the buildAndExec calls.
 */
package com.telnevia.lib.gimbal.request.params

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.ParamsRequest
import com.telnevia.lib.gimbal.request.ParamsRequester
import com.telnevia.lib.gimbal.transport.GimbalDevice

class GeneralParamsRequesterBuilderImpl(device: GimbalDevice?) :
    BaseParamsRequesterBuilder(device), GeneralParamsRequesterBuilder {
    /**
     * Requests are kept in insertion order, and nothing in this class removes them, so building
     * twice sends the same list again.
     */
    val requests: ArrayList<ParamsRequest> = ArrayList()
    private var callback: GeneralParamsRequesterBuilder.Callback? = null

    override fun addRequest(request: ParamsRequest) {
        requests.add(request)
    }

    override fun build(): ParamsRequester {
        return when {
            // Protocol types 1 and 0 both get ParamSetRequester. Any other value, including a null
            // device or null properties, falls through to GeneralParamsRequester.
            device?.properties?.protocolType == 1 -> ParamSetRequester(Gimbal.getInstance().context, device, this)
            device?.properties?.protocolType == 0 -> ParamSetRequester(Gimbal.getInstance().context, device, this)
            else -> GeneralParamsRequester(Gimbal.getInstance().context, device, this)
        }
    }

    override fun buildAndExecGet() {
        build().execGet()
    }

    override fun buildAndExecSet() {
        build().execSet()
    }

    fun getCallback(): GeneralParamsRequesterBuilder.Callback? = callback

    override fun setCallback(callback: GeneralParamsRequesterBuilder.Callback) {
        this.callback = callback
    }

    override fun setResendWhenTimeout(resend: Boolean) = updateResendWhenTimeout(resend)
}
