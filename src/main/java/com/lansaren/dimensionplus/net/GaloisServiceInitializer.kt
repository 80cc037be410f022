/*
 * Creates a GaloisService from a Retrofit built with a fixed base address and a
 * CookieExpiredInterceptor. Request logging is set from the app's debug flag before the Retrofit
 * is obtained, so it follows the current build mode.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.android.base.RsBase
import com.lansaren.android.device.galois.GaloisDeviceRetrofit
import com.lansaren.android.device.galois.GaloisService
import com.lansaren.android.device.galois.interceptor.CookieExpiredInterceptor
import com.lansaren.android.utils.MD5Util

object GaloisServiceInitializer : () -> GaloisService? {
    override fun invoke(): GaloisService? {
        GaloisDeviceRetrofit.setLoggingEnabled(RsBase.instance.isDebug)
        return GaloisDeviceRetrofit.getRetrofitWithInterceptor(
            MD5Util.decodeBase64("aHR0cDovLzEwLjEwLjAuMTo4MC8="),
            CookieExpiredInterceptor()
        ).create(GaloisService::class.java)
    }
}
