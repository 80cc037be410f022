/*
 * Builds a new ApiService on every invocation, from a default Retrofit instance aimed at the
 * active gateway host; the only difference from ApiServiceNewProvider is the host it picks.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager

internal object ApiServiceProvider : () -> ApiService {
    override fun invoke(): ApiService {
        return RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveGatewayHost())
            .create(ApiService::class.java)
    }
}
