/*
 * Each call of this lambda asks RetrofitManager for a Retrofit on the active gateway host and
 * creates an ApiService from it.
 */
package com.lansaren.dimensionplus.utils

import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager

internal val ApiServiceFactory: () -> ApiService = {
    RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveGatewayHost()).create(ApiService::class.java)
}
