/*
 * Merges the system Wi-Fi scan results with the Wi-Fi Direct peers caught by a broadcast receiver
 * into one set of ScanResultModel entries for a WifiListChangeListener, and keeps each user's
 * connection history as JSON through SPUtils. startScan registers the peers receiver and stopScan
 * unregisters it. While registered, the receiver refills the shared p2pDevices list, which both
 * the merge and tryConnect read. connectWifi either reports an existing connection or starts a
 * retry loop that polls every 200 ms until a deadline, then sends the user to the system Wi-Fi
 * settings.
 */
package com.lansaren.module_device_manage.wifi

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.WifiP2pManager.ActionListener
import android.net.wifi.p2p.WifiP2pManager.Channel
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.utils.SPUtils
import com.lansaren.module_device_manage.DeviceHistoryCallback
import com.lansaren.module_device_manage.DeviceManager
import com.lansaren.module_device_manage.DisconnectedCallback
import com.lansaren.module_device_manage.wifi.interfaces.DeviceBindStatusListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiStateListener
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.WifiStateInfo

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GaloisWifiDeviceManagerImp : DeviceManager, WifiListReceiver.WifiListReceiverListener,
    WifiP2PBroadcastReceiver.WifiP2PListReceiverListener {

    private var listChangeListener: WifiListChangeListener? = null
    /**
     * Starts as the application and is replaced by setActivity. requestLocationPermission and the
     * Android 10+ branch of addWifiStateListener cast it to Activity, so setActivity must be
     * called before them.
     */
    private var context = RsBase.getInstance().application

    private val wifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val wifiListReceiver: WifiListReceiver by lazy {
        WifiListReceiver(this)
    }

    private val wifiP2pManager =
        context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
    /**
     * The channel is created once, against the context present at construction, and is shared by
     * connect in tryConnect and by removeGroup in disconnect.
     */
    var p2pChannel: Channel  = wifiP2pManager.initialize(context, context.mainLooper, null)
    /**
     * Written by peersChangedReceiver on the main thread and read by tryConnect from coroutine
     * threads, so iteration works on a snapshot and never sees a half-updated list.
     */
    private val p2pDevices = CopyOnWriteArrayList<WifiP2pDevice>()
    /**
     * With the 200 ms retry delay this window allows about ten connect attempts for a direct
     * device, for example at 0, 200 … 1800 ms before the deadline is reached.
     */
    private val directConnectDelay = 2000L

    override fun startScan(): Boolean {
        RsLog.logDefault("wifi直连注册")
        registerPeersReceiver()
        return wifiManager.startScan()
    }


    /**
     * Lets unregisterPeersReceiver skip the unregister call when registerPeersReceiver has not run
     * since the last stopScan.
     */
    private var receiverRegistered = false

    private fun registerPeersReceiver() {
        val peersFilter = IntentFilter().apply {
            addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
        }
        context.registerReceiver(peersChangedReceiver, peersFilter)
        receiverRegistered = true
    }

    override fun stopScan(): Boolean {
        RsLog.logDefault("wifi直连解注册")
        unregisterPeersReceiver()
        return true
    }

    /**
     * Android throws IllegalArgumentException when the receiver is not registered with this
     * context, for example after setActivity has swapped the context since registration. The flag
     * is cleared either way.
     */
    private fun unregisterPeersReceiver() {
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(peersChangedReceiver)
            } catch (e: IllegalArgumentException) {
                RsLog.logDefault("${context}未注册${e}")
            }
            receiverRegistered = false
        }
    }


    /**
     * Peers are added first, and a scan result is added only when no entry so far has the same
     * displayName. So a Wi-Fi Direct peer named "X" hides an access point also named "X", and the
     * single entry has isDirect = true.
     */
    override fun refreshWifiList() {
        val scanResults = wifiManager.scanResults
        val realWifi = convertScanResults(scanResults)
        val deviceInfo = p2pDevices.toScanResultModels()

        val device = mutableSetOf<ScanResultModel>()
        device.addAll(deviceInfo)
        for (wifi in realWifi) {
            if (device.all {
                    it.displayName != wifi.displayName
                }) {
                device.add(wifi)
            }
        }

        listChangeListener?.onWifiListChanged(
            device
        )
    }


    /**
     * Any stored entry with the same displayName is dropped before the device, stamped with the
     * current time, is added. This path therefore keeps one entry per name, and the whole list is
     * rewritten on each call.
     */
    override fun connectWithHistory(
        device: ScanResultModel,
        userId: String,
        callback: DeviceHistoryCallback?
    ) {
        val scanResults = getDeviceScanResults(userId).toMutableSet()
        scanResults.removeAll {
            it.displayName == device.displayName
        }
        device.modifyTime = System.currentTimeMillis()
        scanResults.add(device)
        val json = JsonUtil.toJson(scanResults)
        SPUtils.put(RsBase.getInstance().application, userId, json, DEVICE_LIST)
        callback?.onResult(true)
    }

    /**
     * Unlike connectWithHistory this removes by equality rather than by name. The callback
     * receives whether an equal entry was present, and the list is written back even when nothing
     * was removed.
     */
    override fun bindWithHistory(
        device: ScanResultModel,
        userId: String,
        callback: DeviceHistoryCallback?
    ) {
        val scanResults = getDeviceScanResults(userId).toMutableSet()
        val result = scanResults.remove(device)
        val json = JsonUtil.toJson(scanResults)
        SPUtils.put(RsBase.getInstance().application, userId, json, DEVICE_LIST)
        callback?.onResult(result)
    }

    override fun getDeviceScanResults(userId: String): MutableSet<ScanResultModel> {
        val json =
            SPUtils.get(RsBase.getInstance().application, userId, "", DEVICE_LIST) as String
        RsLog.logDefault(json)
        // Returns an empty HashSet when no history JSON is stored yet, so the JSON parser is not
        // called.
        if (json.isEmpty()) {
            return HashSet()
        }
        val list = JsonUtil.listFromJson(json, ScanResultModel::class.java)
        return list.toMutableSet()
    }

    fun cancelConnect() {
        TODO("Not yet implemented")
    }

    override fun getConnectedDevice(): ScanResultModel? {
        TODO("Not yet implemented")
    }

    override fun queryBindStatus(
        device: ScanResultModel?,
        deviceBindStatusListener: DeviceBindStatusListener
    ) {
        RsLog.logDefault("checkDeviceBindStatus start device=${device}")
        runLoggedSafely {
            // The serial is taken from the first non-empty field in the order displayName, bssId,
            // deviceId. For the first two, the text after the last '-' is used, so "ABC-1234"
            // gives "1234", and a value without '-' is used whole.
            val deviceSN = when {
                !device?.displayName.isNullOrEmpty() -> device?.displayName?.split("-")?.last()
                !device?.bssId.isNullOrEmpty() -> device?.bssId?.split("-")?.last()
                !device?.deviceId.isNullOrEmpty() -> device?.deviceId
                else -> null
            }
            RsLog.logDefault("checkDeviceBindStatus deviceSN=${deviceSN}")
            // No usable serial is reported as onDeviceBindStatus(null, null), and CaptureGlobal is
            // not queried.
            if (deviceSN.isNullOrEmpty()) {
                deviceBindStatusListener.onDeviceBindStatus(null, null)
            } else {
                val bindStatus = CaptureGlobal.checkDeviceBindStatus(deviceSN)
                RsLog.logDefault("checkDeviceBindStatus end deviceSN=${deviceSN}, bindStatus=$bindStatus")
                deviceBindStatusListener.onDeviceBindStatus(deviceSN, bindStatus)
            }
        }
    }

    /**
     * Returns a one-time copy of the current connection info and Wi-Fi state. It does not follow
     * later changes.
     */
    override fun getConnectionState(): WifiStateInfo {
        return WifiStateInfo().apply {
            connectWifiInfo = wifiManager.connectionInfo
            wifiState = wifiManager.wifiState
        }
    }

    @SuppressLint("MissingPermission")
    override fun getScanResults(): Set<ScanResultModel> {
        val scanResults = wifiManager.scanResults
        return convertScanResults(scanResults)
    }

    override fun connectWifi(device: ScanResultModel, listener: WifiConnectListener) {
        val ssid = NetWorkUtil.getConnectedWifiName(RsBase.getInstance().application)

        // 检查是否已经连接到目标Wifi
        val isConnected = ssid?.replace("\"", "")
            .equals(device.displayName.replace("\"", ""))
        // Already on the target network: success and started are reported at once, and no retry
        // loop or P2P connect is started.
        if (isConnected) {
            listener.onConnectSuccess(device)
            listener.onConnectStarted(device)
            RsLog.logDefault("wifi${device.displayName}已经连接，不再重复连接")
            return
        }
        val connectListener = object : ActionListener {
            override fun onSuccess() {
            }

            override fun onFailure(reason: Int) {
            }
        }
        // 直连设备在截止时间前可重试连接
        val stopTime = if (device.isDirect) {
            System.currentTimeMillis() + directConnectDelay
        } else {
            // For a non-direct device the deadline is the current time, so the first check in
            // tryConnect (>=) is already true and goes straight to the Wi-Fi settings error path.
            System.currentTimeMillis()
        }
        tryConnect(device,listener,stopTime)
    }

    override fun disconnect(ssId: String, disconnectedCallback: DisconnectedCallback) {
        try {
            // The direct WifiManager.disconnect call is made only below Android 10. removeGroup on
            // the P2P channel is attempted on every version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                wifiManager.disconnect()
            }
            wifiP2pManager.removeGroup(p2pChannel, object : ActionListener {
                override fun onSuccess() {

                }

                override fun onFailure(reason: Int) {

                }
            })
        } catch (e: NoClassDefFoundError) {
            RsLog.logDefault("断开失败")
        } catch (e: Exception) {
            RsLog.logDefault("断开失败")
        } finally {
            // Runs in finally, so the caller gets onSuccess with the same ssId even when
            // disconnecting threw.
            disconnectedCallback.onSuccess(ssId)
        }
    }

    /**
     * Logs the outcome of a Wi-Fi Direct disconnect request, with the failure reason code on
     * failure.
     */
    private class DisconnectP2pListener() : ActionListener {
        override fun onSuccess() {
            RsLog.logDefault("wifi直连断开成功")
        }

        override fun onFailure(reason: Int) {
            RsLog.logDefault("wifi直连断开失败$reason")
        }
    }

    //wifi扫描完返回的结果
    override fun addWifiListChangeListener(listener: WifiListChangeListener?): Boolean {
        // The receiver is created lazily on first use here. The listener is stored before the
        // merge so that later onP2PChanged refreshes reach it.
        wifiListReceiver.register(context)
        listChangeListener = listener
        // The first list is built at once from the scan results and peers already cached, using
        // the same peer-first merge by displayName as refreshWifiList.
        val realWifi = wifiManager.scanResults.let { convertScanResults(it) }
        val deviceInfo = p2pDevices.toScanResultModels()
        val device = mutableSetOf<ScanResultModel>()
        device.addAll(deviceInfo)
        for (connect in realWifi) {
            if (device.all {
                    it.displayName != connect.displayName
                }) {
                device.add(connect)
            }
        }
        listener?.onWifiListChanged(
            device
        )
        return true
    }

    /**
     * Each peer becomes a direct entry: its deviceAddress fills the second field, bssIdCount and
     * RSSI are 0, primaryFrequency is 1, and isDirect is true.
     */
    private fun Collection<WifiP2pDevice>.toScanResultModels(): Set<ScanResultModel> {
        val converted = HashSet<ScanResultModel>()
        for (p2pDevice in this) {
            val model = ScanResultModel(
                p2pDevice.deviceName,
                p2pDevice.deviceAddress,
                bssIdCount = 0,
                RSSI = 0,
                primaryFrequency = 1,
                isDirect = true
            )
            converted.add(model)
        }
        return converted
    }

    @SuppressLint("MissingPermission")
    private fun convertScanResults(scanResults: List<ScanResult>): Set<ScanResultModel> {
        val standardWifiList = HashSet<ScanResultModel>()
        for (wifiScanResult in scanResults) {
            // Results with a null or empty SSID are skipped, so they never appear in the list.
            if (wifiScanResult.SSID.isNullOrEmpty()) {
                continue
            }
            val deviceWifi = standardWifiList.find {
                it.displayName == NetWorkUtilKotlin.stripDirectPrefix(wifiScanResult.SSID)
            }
            if (deviceWifi != null) {
                deviceWifi.bssIdCount++
            } else {
                val model = ScanResultModel(
                    NetWorkUtilKotlin.stripDirectPrefix(wifiScanResult.SSID),
                    wifiScanResult.BSSID,
                    bssIdCount = 0,
                    RSSI = wifiScanResult.level,
                    primaryFrequency = wifiScanResult.frequency,
                    isDirect = false
                )
                standardWifiList.add(model)

            }

        }
        return standardWifiList
    }

    override fun addWifiStateListener(listener: WifiStateListener?) {
        // The permission request is always made first, even when Wi-Fi is already on.
        requestLocationPermission()
        if (wifiManager.isWifiEnabled) {
            listener?.onStateStarted()
        } else {
            if (!hasLocationPermission()) {
                listener?.onStateError("needRequestLocationPermission")
            } else {
                // From Android 10, apps cannot switch Wi-Fi on themselves. The connectivity panel
                // is opened instead and an error is reported, so the caller waits for the user.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val panelIntent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                    (context as Activity).startActivityForResult(panelIntent, 0)
                    listener?.onStateError("ACTION_INTERNET_CONNECTIVITY")
                } else {
                    // Below Android 10 Wi-Fi is enabled directly and reported as started without
                    // waiting for the state change.
                    wifiManager.isWifiEnabled = true
                    listener?.onStateStarted()
                }
            }
        }
    }

    // 直连设备变化时刷新设备列表
    override fun onP2PChanged() {
        // Only rebuilds the list from the current scan results and cached peers. p2pDevices itself
        // is refilled solely by peersChangedReceiver.
        refreshWifiList()
    }

    fun setActivity(activity: Activity) {
        this.context = activity
    }


    //wifi列表监听
    private val peersChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION -> {
                    RsLog.logDefault("wifi直连WIFI_P2P_PEERS_CHANGED_ACTION")
                    val wifiP2pDeviceList =
                        intent.getParcelableExtra<WifiP2pDeviceList>(WifiP2pManager.EXTRA_P2P_DEVICE_LIST)
                    if (wifiP2pDeviceList != null) {
                        // Logs the names held before this broadcast replaces them.
                        RsLog.logDefault("wifi直连p2pDeviceList.addAll" + p2pDevices.map { it.deviceName })
                        // An empty peer list leaves the previous peers cached. The list is cleared
                        // and refilled only when the broadcast carries at least one device.
                        if (wifiP2pDeviceList.deviceList.isNotEmpty()) {
                            p2pDevices.clear()
                            wifiP2pDeviceList.deviceList.forEach {
                                // Names are stripped before caching so they match the stripped
                                // displayName that tryConnect compares against.
                                it.deviceName = NetWorkUtilKotlin.stripDirectPrefix(it.deviceName)
                            }
                            p2pDevices.addAll(wifiP2pDeviceList.deviceList)
                        }
                    }
                }
            }
        }
    }

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this.context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * When the GPS provider is off, the location settings screen is opened first. The runtime
     * permission request is still issued either way, and the return value is the GPS state read
     * before either step.
     */
    fun requestLocationPermission(): Boolean {
        var isGpsEnabled = false
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!isGpsEnabled) {
            beginRequestGP()
        }
        ActivityCompat.requestPermissions(
            context as Activity,
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            REQUEST_LOCATION_PERMISSION
        )
        return isGpsEnabled
    }

    private fun beginRequestGP() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        context.startActivity(intent)
    }

    companion object {
        private const val REQUEST_LOCATION_PERMISSION = 100
        /**
         * Passed as the last argument to every SPUtils call here, so history reads and writes use
         * the same store.
         */
        private const val DEVICE_LIST = "device_list"
    }

    private fun tryConnect(device: ScanResultModel,listener: WifiConnectListener, stopTime: Long) {
        // The deadline is checked before every attempt. Once reached, error code 10000 is reported
        // and the Wi-Fi settings are opened, with a for-result launch when the context is an
        // Activity.
        if (System.currentTimeMillis() >= stopTime) {
            listener.onConnectError("跳到系统页", 10000)
            if (context !is Activity){
                NetWorkUtil.openWifiSettings(RsBase.getInstance().application)
            }else{
                NetWorkUtil.openWifiSettingsForResult(
                    context as Activity,
                    NetWorkUtil.wifiNoPermissionCode
                )
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val config = WifiP2pConfig()
                RsLog.logDefault(
                    "wifi直连准备连接，列表为:" + p2pDevices.map { it.deviceName }
                )
                val deviceToConnect =
                    p2pDevices.filter { it.deviceName == device.displayName }
                if (deviceToConnect.isEmpty()) {
                    retryConnectLater(device, listener, stopTime)
                } else {
                    val deviceInfo = deviceToConnect.first()
                    RsLog.logDefault("wifi直连找到匹配设备${deviceInfo.deviceName}")
                    config.deviceAddress = deviceInfo.deviceAddress
                    // onSuccess here means the framework accepted the connect request, not that
                    // the group is formed. Success and started are reported in that order, as in
                    // connectWifi.
                    wifiP2pManager.connect(p2pChannel, config, object : ActionListener {
                        override fun onSuccess() {
                            RsLog.logDefault("wif直连i${device.displayName}连接成功")
                            listener.onConnectSuccess(device)
                            listener.onConnectStarted(
                                device
                            )
                        }

                        override fun onFailure(reason: Int) {
                            RsLog.logDefault("wifi直连${device.displayName}连接失败${reason}，准备重试")
                            // A rejected request is retried with the same deadline, so failures
                            // cannot extend the two-second window.
                            retryConnectLater(device, listener, stopTime)


                        }
                    })
                }
            } else {
                // Without location permission the attempt is retried the same way until stopTime,
                // after which the error path above is taken.
                retryConnectLater(device, listener, stopTime)
            }
        }
    }

    // tryConnect again after 200 ms; the same stopTime bounds every retry.
    private fun retryConnectLater(device: ScanResultModel, listener: WifiConnectListener, stopTime: Long) {
        try {
            // After the first attempt, each retry runs tryConnect on a Dispatchers.Default thread.
            // Listener callbacks from later attempts, including the error path, can therefore
            // arrive off the main thread.
            val scope = CoroutineScope(Dispatchers.Default)
            scope.launch {
                delay(200L)
                tryConnect(device, listener, stopTime)
            }
        } catch (e: Exception) {
            RsLog.logDefault("wifi直连${device.displayName}抛出异常" + e)
        }
    }
}
