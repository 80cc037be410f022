/*
 * Joins the device to a camera's Wi-Fi and reads facts about the current Wi-Fi and Wi-Fi Direct
 * links. On API 29 and up, connectSpecificWifi adds a network suggestion and requests a network
 * through a specifier. It keeps the ConnectivityManager and the request callback in fields, so a
 * later connect or removeWifiSuggestion can unregister that callback. Older versions add a
 * WifiConfiguration and wait for network-state broadcasts instead. A successful modern connect
 * records the SSID and password, which removeWifiSuggestion reuses to rebuild the matching
 * suggestion. Wi-Fi Direct lookups share one lazily created P2P manager and channel, and each
 * lookup has a suspend form and a blocking form.
 */
package com.lansaren.android.utils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The object keeps system-service handles in static fields, and the annotation silences the lint
 * warning about that.
 */
@Suppress("StaticFieldLeak")
object NetWorkUtilKotlin {
    /**
     * Taken from the first caller's context on the first API 29+ connect, then reused by every
     * later call.
     */
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Holds only the most recent request callback, so registering a new one first removes the
     * previous one.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Resolved from the application context on first access, shared by both P2P queries.
     */
    private val manager: WifiP2pManager by lazy { RsBase.instance.getApplication().getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager }
    /**
     * Initialized once on the main looper with no disconnect listener, so P2P replies are
     * delivered on the main thread.
     */
    private val channel: WifiP2pManager.Channel by lazy { manager.initialize(RsBase.instance.getApplication(), RsBase.instance.getApplication().mainLooper, null) }
    /**
     * Written only in onAvailable, together with connectedPwd below.
     */
    private var connectedSsid = ""
    private var connectedPwd = ""

    /**
     * 连接热点
     * @param ssid 相机wifi
     * @param pwd 相机wifi密码
     * @param ipv4 相机ip
     * @param callback 连接回调
     */
    fun connectSpecificWifi(context: Context, ssid: String, pwd: String, ipv4: String, callback: ((Boolean) -> Unit)?) {
        RsLog.logConnection("connectSpecificWifi ssid = $ssid")
        // Q is API 29. Newer versions connect through suggestion and specifier APIs, and older
        // ones through WifiConfiguration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RsLog.logConnection("connectSpecificWifi 使用系统wifi建议")
            // Builder errors end the call with false before anything is registered with the
            // system.
            val suggestion = try {
                WifiNetworkSuggestion.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(pwd)
                    .setIsAppInteractionRequired(true)
                    .build()
            } catch (e: Exception) {
                callback?.invoke(false)
                RsLog.logConnection("connectSpecificWifi failed ${e.message}")
                return
            }
            val suggestionsList = ArrayList<WifiNetworkSuggestion>()
            suggestionsList.add(suggestion)
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The returned status is ignored, and the outcome reaches the caller only through the
            // network callback below.
            wifiManager.addNetworkSuggestions(suggestionsList)
            val specifier = WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(pwd)
                .build()
            //设置网络请求
            val request = NetworkRequest.Builder()
                //传输层为WiFi传输 /WiFi Transport/
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                //指定WiFi规则
                .setNetworkSpecifier(specifier)
                .build()

            // The request callback is rebuilt on every call with that call's context, ssid, pwd and
            // callback; a callback left from an earlier call is unregistered first.
            if (connectivityManager == null) {
                connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }
            networkCallback?.let { runCatching { connectivityManager?.unregisterNetworkCallback(it) } }
            //连接网络后回调
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                //连接网络成功
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    getWifiIpAddress(context)
                    connectedSsid = ssid
                    connectedPwd = pwd
                    // The name is only logged here. Success is decided by onAvailable itself, not
                    // by comparing names.
                    val wifiName = NetWorkUtil.getConnectedWifiName(context)
                    RsLog.logConnection("connectSpecificWifi onAvailable $ssid wifiName = $wifiName")
                    callback?.invoke(true)
                }

                //网络不可用，若当前未连上目标wifi则返回false
                override fun onUnavailable() {
                    super.onUnavailable()
                    val wifiName = NetWorkUtil.getConnectedWifiName(context)
                    RsLog.logConnection("connectSpecificWifi onUnavailable $ssid wifiName = $wifiName")
                    // False is reported only if the device is not already on ssid. For example,
                    // when a request times out while the phone is still on ssid, the callback gets
                    // nothing.
                    if (NetWorkUtil.getConnectedWifiName(context) != ssid) {
                        callback?.invoke(false)
                    }
                    // The callback unregisters itself here; the field stays set until the
                    // next call replaces it.
                    connectivityManager?.unregisterNetworkCallback(this)
                }
            }
            // 使用 requestNetwork 告诉系统需要一个 Specifier 符合当前要连接的 Wi-Fi 的网络
            try {
                // If requestNetwork throws, the error is only logged and the callback is never
                // invoked.
                connectivityManager?.requestNetwork(request, networkCallback!!)
            } catch (e: Exception) {
                e.printStackTrace()
                RsLog.logFormatted("mConnectivityManager?.requestNetwork exception=$e")
            }
        } else {
            RsLog.logConnection("connectSpecificWifi 添加网络连接")
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Registered before the network is added, so the connected broadcast raised by the
            // steps below is not missed.
            val wifiReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val wm = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val networkInfo = intent?.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    val connectionInfo = wm.connectionInfo
                    if (networkInfo != null && networkInfo.isConnected) {
                        val connectWifiSsid = connectionInfo.ssid
                        // The reported SSID comes back wrapped in quotes, so they are stripped
                        // before comparing.
                        if (connectWifiSsid.removeSurrounding("\"") == ssid) {
                            callback?.invoke(true)
                            // The receiver is removed once the target SSID has connected, or
                            // below if enableNetwork fails.
                            context.unregisterReceiver(this)
                        }
                    }
                }
            }
            context.registerReceiver(wifiReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))

            val wifiConfig = WifiConfiguration()
            // WifiConfiguration takes quoted SSID and key strings, so ssid cam1 is stored as
            // "cam1" with the quotes included.
            wifiConfig.SSID = "\"$ssid\""
            wifiConfig.preSharedKey = "\"$pwd\""
            // The returned id is used without a check, and a failure here becomes visible only if
            // enableNetwork returns false.
            val wifiId = wifiManager.addNetwork(wifiConfig)
            // Disconnect, enable with attemptConnect set to true, then reconnect, so the device
            // leaves its current network for the new one.
            val disconnectResult = wifiManager.disconnect()
            val res = wifiManager.enableNetwork(wifiId, true)
            val reconnectResult = wifiManager.reconnect()
            RsLog.logConnection("enableNetwork res = $res disconnect = $disconnectResult reconnect = $reconnectResult")
            // On this path the receiver is removed and false is reported; success is reported only
            // from the receiver.
            if (!res) {
                runCatching { context.unregisterReceiver(wifiReceiver) }
                callback?.invoke(false)
            }
        }
    }

    /**
     * 通知系统，配置不再存在
     */
    fun removeWifiSuggestion(context: Context, ssid: String) {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // 29 is Q, the same split as in connectSpecificWifi.
        if (Build.VERSION.SDK_INT >= 29) {
            val networkSuggestion: WifiNetworkSuggestion? = WifiNetworkSuggestion.Builder().setSsid(ssid)
                .apply { if (ssid == connectedSsid && connectedPwd.isNotEmpty()) setWpa2Passphrase(connectedPwd) }.build()
            val ret: Int = wifiManager.removeNetworkSuggestions(listOf<WifiNetworkSuggestion>(networkSuggestion!!))
            // The request callback is unregistered whatever the removal status, but the field
            // keeps its old value.
            networkCallback?.let { runCatching { connectivityManager?.unregisterNetworkCallback(it) } }
            if (ret == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                RsLog.logConnection("Successfully removed network suggestion for SSID")
            } else {
                RsLog.logConnection("Failed to remove network suggestion for SSID")
            }
        } else {
            // Older versions only drop the current link, and the configuration added by
            // connectSpecificWifi stays.
            wifiManager.disconnect()
        }
    }

    fun getWifiIpAddress(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val ipAddress = wifiInfo?.ipAddress ?: 0
        val ip = String.format(
            "%d.%d.%d.%d",
            ipAddress and 0xFF,
            (ipAddress shr 8) and 0xFF,
            (ipAddress shr 16) and 0xFF,
            (ipAddress shr 24) and 0xFF
        )

        return ip
    }

    /**
     * Lowercasing with Locale.ROOT keeps the match independent of the device language. Any of the
     * three substrings anywhere in the name counts as a match.
     */
    fun isLansarenCameraWifi(wifiName: String): Boolean {
        // Matching ignores case, so "Lansaren-Camera-01" matches.
        val name = wifiName.lowercase(Locale.ROOT)
        return name.contains("lansaren-camera") ||
                name.contains("vr-camera") ||
                name.contains("direct-lansaren")
    }

    /**
     * Same result as isLansarenCameraWifi.
     */
    fun isCameraWifi(wifiName: String): Boolean = isLansarenCameraWifi(wifiName)

    /**
     * Whether ssid is the Wi-Fi of a Lansaren camera, so the camera is reached at the gateway.
     */
    fun isDeviceWifi(ssid: String?): Boolean = !ssid.isNullOrEmpty() && isLansarenCameraWifi(ssid)

    /**
     * SSID of the connected Wi-Fi, "" when none.
     */
    fun getWifiSsid(): String = NetWorkUtil.getConnectedWifiName(RsBase.application) ?: ""

    /**
     * Gateway IP of the connected Wi-Fi, "" when none.
     */
    fun getGatewayIp(): String = NetWorkUtil.getConnectedWifiGatewayIp(RsBase.application) ?: ""

    /**
     * Blocking form of suspendGetDirectWifiIp; call it off the main thread.
     */
    fun getDirectWifiIp(): String = runBlocking { suspendGetDirectWifiIp() }

    /**
     * Blocking form of suspendGetDirectWifiName, which resumes on the main thread: call it off the
     * main thread.
     */
    fun getDirectWifiName(): String = runBlocking { suspendGetDirectWifiName() }

    /**
     * The prefix test ignores case and removes exactly seven characters, so "DIRECT-cam" becomes
     * "cam" and "direct" is returned unchanged.
     */
    fun stripDirectPrefix(name: String): String {
        return if (name.startsWith("direct-", ignoreCase = true)) {
            name.substring("direct-".length)
        } else name
    }

    /**
     * The callback may run twice: once right away with the cached results, and again with fresh
     * results when the scan broadcast arrives. The receiver unregisters itself after that first
     * broadcast.
     */
    fun scanWifiNearby(context: Context, callback: (List<ScanResult>) -> Unit) {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val results = wifiManager.scanResults
                callback(results)
                context?.unregisterReceiver(this)
            }
        }
        context.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        wifiManager.startScan()
        val scanList = wifiManager.scanResults
        callback(scanList)
    }

    /**
     * Resumes with the group owner's address from the P2P connection info. It resumes with "" when
     * fine location permission is missing or no group owner address is known. The reply arrives on
     * the channel's main looper and is then returned to the IO context.
     */
    suspend fun suspendGetDirectWifiIp(): String {
        return withContext(Dispatchers.IO) {
            return@withContext suspendCoroutine { continuation ->
                if (ContextCompat.checkSelfPermission(RsBase.instance.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    continuation.resume("")
                    return@suspendCoroutine
                }
                manager.requestConnectionInfo(channel) { info ->
                    val goAddress = info.groupOwnerAddress?.hostAddress ?: ""
                    continuation.resume(goAddress)
                }
            }
        }
    }

    /**
     * Runs on Main and resumes with the group owner's device name. It resumes with "" without fine
     * location permission or when no group exists.
     */
    suspend fun suspendGetDirectWifiName(): String {
        return withContext(Dispatchers.Main) {
            return@withContext suspendCoroutine { continuation ->
                if (ContextCompat.checkSelfPermission(RsBase.instance.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    continuation.resume("")
                    return@suspendCoroutine
                }
                manager.requestGroupInfo(channel) {
                    it?.let {
                        continuation.resume(it.owner.deviceName)
                    } ?: continuation.resume("")
                }
            }
        }
    }

    //打开验证页
    private suspend fun openVerifyPage() {
        // Requests a no-content probe on the IO dispatcher. Redirects are not followed, each
        // timeout is 10 seconds, and caching is off.
        withContext<Unit>(Dispatchers.IO) {
            var http: HttpURLConnection? = null
            try {
                val connection = URL("http://g.cn/generate_204").openConnection()
                if (connection is HttpURLConnection) {
                    http = connection
                }
                http?.instanceFollowRedirects = false
                http?.connectTimeout = 10000
                http?.readTimeout = 10000
                http?.useCaches = false
                // Opening the stream and reading the code send the request, but neither value is
                // kept. Only an IOException is caught, and it is just logged.
                http?.inputStream
                http?.responseCode
            } catch (e: IOException) {
                RsLog.logDefault("openVerifyPage IOException" + e.message)
            } finally {
                // Runs after success or failure, so the connection is released either way.
                http?.disconnect()
            }
        }
    }
}
