/*
 * Builds an ApiService Retrofit proxy for the active gateway host, as a function object usable
 * wherever a () -> ApiService factory is expected.
 */
package com.lansaren.dimensionplus.net

object ApiServiceInitializer : () -> ApiService {
    override fun invoke(): ApiService {
        return RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost)
            .create(ApiService::class.java)
    }
}
