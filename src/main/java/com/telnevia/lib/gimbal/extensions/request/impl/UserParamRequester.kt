/*
 * Sends user-parameter gets and sets through a ParamsRequester keyed by cache names, instead of
 * the base class's request building.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import com.telnevia.lib.gimbal.extensions.request.OnGetCallback
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.transport.GimbalDevice

abstract class UserParamRequester<GD, SD> internal constructor(device: GimbalDevice) :
    BaseExtensionRequester<GD, SD>(device) {
    /**
     * Built during superclass construction, so getCacheNames runs before subclass fields are
     * initialised and must not rely on them.
     */
    private val paramsRequester = ParamsRequester(device, getCacheNames())
    internal abstract fun getCacheNames(): List<String>
    internal fun getParamsRequester() = paramsRequester

    /**
     * Replaces the base get: it passes force on and ignores the returned map, rebuilding the value
     * with createParams from the cache.
     */
    override fun get(force: Boolean, callback: OnGetCallback<GD>?) {
        paramsRequester.get(force, object : OnGetCallback<Map<String, Any?>> {
            override fun onSuccess(newData: Map<String, Any?>) {
                callback?.onSuccess(createParams())
            }

            override fun onFail(message: String) {
                callback?.onFail(message)
            }

        })
    }

    /**
     * Left empty because ParamsRequester builds the requests; get here and set in each subclass
     * shown bypass the base flow.
     */
    override fun addGetRequests(requestBuilder: GeneralParamsRequesterBuilder) {
        /*ignore*/
    }

    override fun addSetRequests(requestBuilder: GeneralParamsRequesterBuilder, newData: SD) {
        /*ignore*/
    }

    override fun hasCache(): Boolean {
        return paramsRequester.hasCache()
    }

}
