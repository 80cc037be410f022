package com.lansaren.dimensionplus.net

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings.Secure
import com.calroto.android.sdk.RsLoginSdk
import com.lansaren.android.base.RsBase
import com.lansaren.android.network.Settings
import com.lansaren.android.utils.VersionUtil
import com.lansaren.dimensionplus.user.UserCenter
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Common request headers of the app backend: the user agent, the source, the login token and the
 * user identity, plus any headers put into [Settings.headers].
 */
object NetWorkHeaderConfig {

    const val HEADER_USER_AGENT = "User-Agent"
    const val HEADER_SOURCE = "Lansaren-VR-Source"
    const val HEADER_TOKEN = "X-Lansaren-Token"
    const val HEADER_IDENTITY = "User-Identity"

    /**
     * The logged-in user's token; before a web login has stored its user, the login SDK's session token.
     */
    @JvmStatic
    fun getToken(): String = UserCenter.getInstance().token?.ifEmpty { null } ?: RsLoginSdk.getToken() ?: ""

    @JvmStatic
    fun getToken2(): String = getToken()

    @JvmStatic
    fun getIdentity(): String = UserCenter.getInstance().identity ?: ""

    /**
     * For example "D+/3.54.2 (Android 13; Pixel 7)".
     */
    @JvmStatic
    fun getUserAgent(): String {
        val version = try {
            VersionUtil.getVersionName(RsBase.application)
        } catch (e: Exception) {
            ""
        }
        return "D+/$version (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(): String {
        return Secure.getString(RsBase.application.contentResolver, Secure.ANDROID_ID) ?: ""
    }

    @JvmStatic
    fun getHeaders(): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers[HEADER_USER_AGENT] = getUserAgent()
        headers[HEADER_SOURCE] = "Android"
        headers[HEADER_TOKEN] = getToken()
        headers[HEADER_IDENTITY] = getIdentity()
        headers.putAll(Settings.headers)
        return headers
    }

    /**
     * Adds the common headers to each request; headers the request already carries are kept.
     */
    class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder = request.newBuilder()
            for ((name, value) in getHeaders()) {
                if (request.header(name) == null) {
                    builder.header(name, value)
                }
            }
            return chain.proceed(builder.build())
        }
    }
}
