/*
 * Builds an ApiService proxy like ApiServiceInitializer, but uses activeHost as the base address
 * instead of activeGatewayHost.
 */
package com.lansaren.dimensionplus.net

object ApiServiceNewInitializer : () -> ApiService {
    override fun invoke(): ApiService {
        return RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeHost)
            .create(ApiService::class.java)
    }
}
