package com.lansaren.dimensionplus.net

import com.lansaren.android.network.Settings
import com.lansaren.android.utils.SPUtils

/**
 * Hosts of the app backend.
 *
 * The gateway host is, in this order: [Settings.baseUrl] when set (a process-wide override, e.g.
 * for tests that point the app at a local server); the debug choice stored in
 * "debug_options_share_data" under the default gateway address (written by the debug screen's
 * host spinner and custom gateway field); the gateway of the user's region, stored after login
 * by [putGatewayHost]; the default gateway. The client host follows the same order with the
 * region's client host, and falls back to the gateway host.
 */
object NetWorkAddressConfig {

    const val DEFAULT_GATEWAY_HOST = "https://app-gateway.lansaren.cn"

    /**
     * Origin of the H5 pages (agreement, privacy policy), the same site as the about pages.
     */
    const val DEFAULT_H5_ORIGIN = "https://www.company.example"

    private const val DEBUG_SP_NAME = "debug_options_share_data"
    private const val SP_NAME = "net_address_config"
    private const val KEY_REGION = "business_region"
    private const val KEY_CLIENT_HOST = "business_client_host"
    private const val KEY_GATEWAY_HOST = "business_gateway_host"

    @get:JvmName("activeGatewayHostValue")
    val activeGatewayHost: String
        get() = getActiveGatewayHost()

    @get:JvmName("activeHostValue")
    val activeHost: String
        get() = getActiveHost()

    @get:JvmName("policyUrlValue")
    val policyUrl: String
        get() = getPolicyUrl()

    @get:JvmName("agreementUrlValue")
    val agreementUrl: String
        get() = getAgreementUrl()

    @JvmStatic
    fun getActiveGatewayHost(): String {
        if (Settings.baseUrl.isNotEmpty()) {
            return Settings.baseUrl
        }
        val debugHost = readString(DEFAULT_GATEWAY_HOST, DEBUG_SP_NAME)
        if (debugHost.isNotEmpty()) {
            return debugHost
        }
        val businessHost = readString(KEY_GATEWAY_HOST, SP_NAME)
        if (businessHost.isNotEmpty()) {
            return businessHost
        }
        return DEFAULT_GATEWAY_HOST
    }

    @JvmStatic
    fun getActiveHost(): String {
        if (Settings.baseUrl.isNotEmpty()) {
            return Settings.baseUrl
        }
        val debugHost = readString(DEFAULT_GATEWAY_HOST, DEBUG_SP_NAME)
        if (debugHost.isNotEmpty()) {
            return debugHost
        }
        val clientHost = readString(KEY_CLIENT_HOST, SP_NAME)
        if (clientHost.isNotEmpty()) {
            return clientHost
        }
        return getActiveGatewayHost()
    }

    /**
     * Base address of the app gateway APIs.
     */
    @JvmStatic
    fun getBaseUrl(): String = getActiveGatewayHost()

    /**
     * Base address of the tracking APIs, served by the gateway.
     */
    @JvmStatic
    fun getBaseComposeAddress(): String = getActiveGatewayHost()

    @JvmStatic
    fun getRegion(): String = readString(KEY_REGION, SP_NAME)

    @JvmStatic
    fun getServerRegion(): String = getRegion()

    @JvmStatic
    fun putRegion(region: String) {
        SPUtils.put(KEY_REGION, region, SP_NAME)
    }

    @JvmStatic
    fun putClientHost(host: String) {
        SPUtils.put(KEY_CLIENT_HOST, host, SP_NAME)
    }

    @JvmStatic
    fun putGatewayHost(host: String) {
        SPUtils.put(KEY_GATEWAY_HOST, host, SP_NAME)
    }

    @JvmStatic
    fun clearBusinessHostAndRegion() {
        SPUtils.remove(KEY_REGION, SP_NAME)
        SPUtils.remove(KEY_CLIENT_HOST, SP_NAME)
        SPUtils.remove(KEY_GATEWAY_HOST, SP_NAME)
    }

    @JvmStatic
    fun getAgreementUrl(): String = getH5Origin() + "/public/pages/cyclops/about/agreement/index.html"

    @JvmStatic
    fun getPolicyUrl(): String = getH5Origin() + "/public/pages/cyclops/about/privacy/index.html"

    private fun getH5Origin(): String {
        return readString(DEFAULT_H5_ORIGIN, DEBUG_SP_NAME).ifEmpty { DEFAULT_H5_ORIGIN }
    }

    /**
     * Host groups for the debug screen. The first entry of each list is the default and also the
     * key under which the debug choice is stored.
     */
    @JvmStatic
    fun getHostLists(): Map<String, List<String>> {
        return mapOf(
            "HOST_OTHER" to listOf(DEFAULT_GATEWAY_HOST),
            "H5_ORIGIN" to listOf(DEFAULT_H5_ORIGIN)
        )
    }

    private fun readString(key: String, spName: String): String {
        return SPUtils.get(key, "", spName) as? String ?: ""
    }
}
