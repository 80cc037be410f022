/*
 * Builds a new ApiService on every call, from a default Retrofit instance aimed at the active host
 * rather than the gateway host.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager

internal object ApiServiceNewProvider : () -> ApiService {
    override fun invoke(): ApiService {
        return RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveHost())
            .create(ApiService::class.java)
    }
}
