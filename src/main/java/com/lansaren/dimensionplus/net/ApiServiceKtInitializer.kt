/*
 * Builds an ApiServiceKt Retrofit proxy for the active gateway host, so it can serve as a () ->
 * ApiServiceKt factory.
 */
package com.lansaren.dimensionplus.net

object ApiServiceKtInitializer : () -> ApiServiceKt {
    override fun invoke(): ApiServiceKt {
        return RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost).create(
            ApiServiceKt::class.java
        )
    }
}
