/*
 * Each call builds an ApiService from a Retrofit aimed at getActiveHost, not at the gateway host.
 */
package com.lansaren.dimensionplus.utils

import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager

internal val NewApiServiceFactory: () -> ApiService = {
    RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveHost()).create(ApiService::class.java)
}
