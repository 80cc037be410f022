/*
 * Holds a single system-parameter request and, on buildAndExecute, creates a requester for the
 * device's protocol and runs a set or a get depending on the request.
 */
package com.telnevia.lib.gimbal.request.params

import com.telnevia.lib.gimbal.request.SysParamsRequest
import com.telnevia.lib.gimbal.request.SysParamsRequesterBuilder
import com.telnevia.lib.gimbal.transport.GimbalDevice

class SysParamsRequesterBuilderImpl(device: GimbalDevice?) :
    BaseParamsRequesterBuilder(device), SysParamsRequesterBuilder {
    private var request: SysParamsRequest? = null

    override fun buildAndExecute() {
        // Protocol 0 or 1 uses SysParamsRequesterModern; every other value, or a null device, uses
        // GimbalSysParamsRequester.
        val requester = when {
            device?.properties?.protocolType == 1 -> SysParamsRequesterModern(device, this)
            device?.properties?.protocolType == 0 -> SysParamsRequesterModern(device, this)
            else -> GimbalSysParamsRequester(device, this)
        }
        // If setRequest was never called, the requester is still created but nothing is executed.
        request?.let {
            if (it.isSet()) {
                requester.execSet()
            } else {
                requester.execGet()
            }
        }
    }

    fun getRequest(): SysParamsRequest? = request

    override fun setRequest(request: SysParamsRequest) {
        this.request = request
    }
}
