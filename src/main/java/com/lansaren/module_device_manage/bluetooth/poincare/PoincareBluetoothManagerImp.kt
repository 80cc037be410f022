/*
 * Connects the phone to headsets whose Bluetooth name starts with "VR-SLAM" or "Poincare-". It
 * does this by scanning BLE, connecting over BLE, asking the headset for its access-point
 * credentials, storing them in shared preferences, and then joining the headset's Wi-Fi. Control
 * moves from startScan to bleCallback.onDeviceFound, which fills scanResults, and from connectWifi
 * to either a direct Wi-Fi join with stored credentials or a BLE connect guarded by connectTimer.
 * On the BLE path, onConnected sends a "Get" request and onMessageReceived handles the reply.
 * After the Wi-Fi join, onWifiConnected asks the module server for the connection state.
 * currentDevice, connectListener and connecting are shared across these callbacks, and each step
 * reports progress through dispatchAction.
 */
package com.lansaren.module_device_manage.bluetooth.poincare

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Parcel

import androidx.core.content.ContextCompat

import com.lansaren.android.getAppString
import com.lansaren.android.postWrapped
import com.lansaren.android.base.RsBase
import com.lansaren.android.ble.BleDeviceModel
import com.lansaren.android.ble.RsBleCallback
import com.lansaren.android.ble.RsBleManager
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService
import com.lansaren.android.module.Param
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Param2
import com.lansaren.android.module.Response
import com.lansaren.android.module.Response1
import com.lansaren.android.project.UserCenter
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.Timer
import com.lansaren.android.wifi.PwdNotMatchException
import com.lansaren.android.wifi.RsWifiCallback
import com.lansaren.android.wifi.RsWifiManager
import com.lansaren.android.wifi.WifiDeviceModel
import com.lansaren.module_device_manage.DeviceHistoryCallback
import com.lansaren.module_device_manage.DeviceManager
import com.lansaren.module_device_manage.DisconnectedCallback
import com.lansaren.module_device_manage.R
import com.lansaren.module_device_manage.wifi.interfaces.DeviceBindStatusListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiStateListener
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.WifiStateInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Each instance registers one BLE callback and one Wi-Fi callback with the shared managers in
 * init, so those callbacks drive most of the flow.
 */
internal class PoincareBluetoothManagerImp : DeviceManager {
    private val context = RsBase.getApplication()
    /**
     * Set by disconnect only when the BLE link to that id is connected, and blanked again by
     * bleCallback.onDisconnected after it fires disconnectedCallback. A blank value means no
     * disconnect is waiting for confirmation.
     */
    private var deviceId: String = ""
    /**
     * Building the scope also registers it with ModuleService; moduleServer reads it during
     * construction, so the lazy block runs when the instance is created.
     */
    val moduleScope by lazy {
        ModuleScope(context).also {
            ModuleService.obtainServer(it)
        }
    }
    /**
     * Every use goes through ?., so when the server is null, dispatchAction, onWifiConnected and
     * the public connectToWifi quietly do nothing.
     */
    val moduleServer = moduleScope.server()
    private val wifiInfoManager = WifiInfoManager()
    private var wifiListListener: WifiListChangeListener? = null
    private var connectListener: WifiConnectListener? = null
    private var disconnectedCallback: DisconnectedCallback? = null
    /**
     * Set by connectWifi; its displayName is the device_id in most dispatched events, and
     * onWifiConnected only queries the connection when it is non-null.
     */
    private var currentDevice: ScanResultModel? = null
    @Volatile
    private var connecting = false

    val moduleName = "PoincareDevice"
    /**
     * A call with no arguments to getPoincareConnection whose reply is a
     * PoincareConnectionMessage; used by onWifiConnected.
     */
    val connectionDef = ModuleDef(
        Param(moduleName, "getPoincareConnection"),
        Response1<PoincareConnectionMessage>()
    )

    /**
     * Takes ssid and password as the two String parameters; used only by the public connectToWifi
     * override.
     */
    val wifiConnectDef = ModuleDef(
        Param2<String, String>(moduleName, "requestDeviceConnectWifi"),
        Response1<DeviceApiJsonResponse>()
    )



    /**
     * Watchdog for the BLE path: connectWifi starts it with 10000 ms, and a valid AP reply in
     * onMessageReceived stops it. onTick stops the timer first, so each start yields at most one
     * timeout.
     */
    private val connectTimer: Timer by lazy {
        Timer().also {
            it.callback = object : Timer.Callback {
                override fun onTick() {
                    connectTimer.stop()
                    postWrapped {
                        // Example: BLE connect requested at 0 s, onConnected at 2 s, "Get" sent at
                        // 5 s, no usable reply by 10 s, so connecting is true and a status failure
                        // is reported. Had onConnected never arrived, connecting would still be
                        // false and the failure goes out as a connect result instead.
                        if (connecting) {
                            dispatchAction(
                                "onPoincareBluetoothDeviceStatusResult",
                                JSONObject()
                                    .put("device_id", currentDevice?.displayName)
                                    .put("status", 0)
                                    .put("error_group", 50002)
                                    .put("error_detail", "connect timeout")
                            )
                        } else {

                            dispatchAction(
                                "onPoincareBluetoothConnectResult",
                                JSONObject()
                                    .put("device_id", currentDevice?.displayName)
                                    .put("status", 0)
                                    .put("error_group", 50002)
                                    .put("error_detail", "connect timeout")
                            )
                        }
                        // Cleared so that the next attempt's timeout starts from the
                        // connect-result case; the listener then receives code 50002 either way.
                        connecting = false
                        connectListener?.onConnectError("connect timeout", 50002)
                    }

                }
            }
        }

    }
    /**
     * Deduplicated by bssId, the BLE MAC, in onDeviceFound, and cleared at each startScan.
     */
    // the getter is renamed on the JVM so it does not clash with getScanResults()
    @get:JvmName("getScanResultSet")
    private val scanResults: MutableSet<ScanResultModel> by lazy { mutableSetOf() }
    /**
     * Every callback method first filters by name prefix, so events from other BLE devices are
     * ignored.
     */
    val bleCallback = object : RsBleCallback {
        override fun onDeviceFound(bleDeviceModel: BleDeviceModel) {
            if (bleDeviceModel.bleName != null) {
                if ((bleDeviceModel.bleName ?: "").isPoincareName()) {
                    // Builds a BluetoothDevice from the MAC address written into a parcel
                    val parcel = Parcel.obtain()
                    parcel.writeString(bleDeviceModel.bleMac)
                    parcel.setDataPosition(0)
                    val bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(parcel)
                    parcel.recycle()
                    RsLog.logDevice("poincareManager blePeripheralFound name:${bleDeviceModel.bleName} bluetoothDevice: ${bluetoothDevice.address}")
                    // Dedupe is a linear scan on bssId. A repeat sighting leaves the set
                    // unchanged, but the listener is still notified below.
                    if (scanResults.filter { it.bssId == bluetoothDevice.address }.isEmpty()) {
                        scanResults.add(
                            ScanResultModel(
                                bleDeviceModel.bleName ?: "",
                                bluetoothDevice.address,
                                "",
                                1,
                                1,
                                1,
                                false
                            )
                        )
                    }
                    // The listener receives the same mutable set that startScan clears, not a
                    // snapshot, and gets it after every matching sighting.
                    wifiListListener?.onWifiListChanged(scanResults)
                }
            }
        }

        // Only a disconnect requested through disconnect() fires disconnectedCallback; a drop with
        // a blank deviceId is only logged.
        override fun onDisconnected(bleDeviceModel: BleDeviceModel) {
            if (isPoincareDevice(bleDeviceModel)) {
                RsLog.warn("poincareManager 蓝牙返回断连${bleDeviceModel.bleName}")
                if (deviceId.isNotBlank()) {
                    disconnectedCallback?.onSuccess(deviceId)
                    deviceId = ""
                }
            }
        }

        override fun onConnected(bleDeviceModel: BleDeviceModel) {
            if (isPoincareDevice(bleDeviceModel)) {
                // Records the BLE MAC on the device chosen in connectWifi; if no device was
                // chosen, the safe call does nothing.
                currentDevice?.deviceId = bleDeviceModel.bleMac
                if (currentDevice?.deviceId.isNullOrEmpty().not()) {
                    connectListener?.onConnectFailed(currentDevice)
                }
                RsLog.info("poincareManager 蓝牙连接成功${bleDeviceModel.bleName},准备获取ap信息")
                // Waits before asking the device for its AP info
                CoroutineScope(Dispatchers.Default).launch {
                    // connecting is set only after this delay and the status-start event, so a
                    // timeout during the first 3000 ms reports a connect-result failure.
                    delay(3000)
                    dispatchAction(
                        "onPoincareBluetoothDeviceStatusStart",
                        JSONObject().put(
                            "device_id",
                            bleDeviceModel.bleName,
                        )
                    )
                    connecting = true
                    RsLog.info("开始获取ap信息")
                    // The serialized BleMessageModel("Get", null) is the request whose answer
                    // arrives in onMessageReceived.
                    val msg = JsonUtil.toJson(BleMessageModel("Get", null))
                    RsBleManager.sendMessage(msg)
                }
            }
        }

        override fun onConnectTimeout() {
            wifiListListener?.onScanStarted()
        }


        override fun onStartScan() {

        }

        // Replies are parsed as PoincareApConfigModel. A reply that parses to null or has no
        // wifi.ap returns early without stopping connectTimer, so the timeout can still fire.
        override fun onMessageReceived(
            bleDeviceModel: BleDeviceModel,
            message: String,
            bs: ByteArray?
        ) {
            if (isPoincareDevice(bleDeviceModel)) {
                RsLog.info("poincareManager 收到蓝牙回包${message}")
                val apinfo = JsonUtil.fromJson(message, PoincareApConfigModel::class.java)
                if (apinfo?.wifi?.ap == null) {
                    return
                }
                apinfo?.wifi?.ap?.also {
                    // Credentials are keyed by the BLE MAC, so a later connectWifi for the same
                    // device finds them through its bssId and skips BLE.
                    wifiInfoManager.saveSsidAndPassword(
                        bleDeviceModel.bleMac,
                        it.ssid,
                        it.passphrase,
                        it.ipv4,
                    )
                }

                // The timer is stopped only here, after a reply with AP data, and before the
                // success event.
                connectTimer.stop()
                dispatchAction(
                    "onPoincareBluetoothDeviceStatusResult",
                    JSONObject()
                        .put("device_id", currentDevice?.displayName)
                        .put("status", 1)
                )
                // The !! operators cannot fail here because of the early return on a missing
                // wifi.ap above.
                val ssid = apinfo.wifi!!.ap.ssid
                val passphrase = apinfo.wifi!!.ap.passphrase
                val ipv4 = apinfo.wifi!!.ap.ipv4
                if (bleDeviceModel.bleName != null) {
                    // The SSID-to-MAC/name mapping is stored first so that getDeviceBySsid on the
                    // next line can rebuild the device. The device is added to history only when a
                    // user id is available.
                    wifiInfoManager.saveMacAddressAndName(ssid, bleDeviceModel.bleMac, bleDeviceModel.bleName!!)
                    getDeviceBySsid(ssid)?.let { deviceModel ->
                        UserCenter.getUserId()?.let {
                            RsLog.info("pbm saveToHistory")
                            connectWithHistory(deviceModel, it, null)
                        }
                    }
                }
                // Joins the headset's Wi-Fi using the freshly received AP values rather than the
                // stored ones.
                connectToWifi(
                    bleDeviceModel.bleMac,
                    ssid,
                    passphrase,
                    ipv4,
                )
            }
        }

    }

    /**
     * Both callbacks are added once per instance; nothing in this class removes them.
     */
    init {
        RsBleManager.addCallback(bleCallback)
        val wifiCallback = object : RsWifiCallback {
            override fun onStartScan() {

            }

            override fun onStopScan() {

            }

            // Wi-Fi success is recognized by the network name prefix, and it continues the flow in
            // onWifiConnected.
            override fun onConnected(wifiDeviceModel: WifiDeviceModel) {
                if ((wifiDeviceModel.name ?: "").isPoincareName()) {
                    RsLog.info("poincareManager wifi 连接成功 ${wifiDeviceModel.ssId}")
                    onWifiConnected(wifiDeviceModel.ssId)
                }
            }

            override fun onDisconnected(wifiDeviceModel: WifiDeviceModel) {
                if ((wifiDeviceModel.name ?: "").isPoincareName()) {
                    RsLog.info("poincareManager wifi 连接失败 ${wifiDeviceModel.ssId}")
                    // Reports the Wi-Fi drop to the connect listener with code 400032; no dig
                    // event is sent on this path.
                    connectListener?.onConnectError(
                        "connect wifi failed",
                        400032
                    )
                }
            }

            override fun onDeviceFound(wifiDeviceModels: List<WifiDeviceModel>) {

            }

        }
        RsWifiManager.addCallback(wifiCallback)
    }

    /**
     * The check is case-sensitive, and a null name becomes "", which fails both prefixes.
     */
    private fun isPoincareDevice(bleDeviceModel: BleDeviceModel): Boolean {
        val str = bleDeviceModel.bleName ?: ""
        return str.startsWith("VR-SLAM") || str.startsWith("Poincare-")
    }

    /**
     * Same prefix rule as isPoincareDevice, used on Wi-Fi names and plain strings.
     */
    private fun String.isPoincareName():Boolean{
        return startsWith("VR-SLAM") || startsWith("Poincare-")
    }

    override fun getScanResults(): MutableSet<ScanResultModel> {
        TODO("Not yet implemented")
    }

    /**
     * A missing scan permission returns false without telling the listener. A Bluetooth or
     * location problem is reported to the list listener as an RsException. Only when both checks
     * pass are old results cleared and a scan started.
     */
    override fun startScan(): Boolean {
        if (hasScanPermission().not()) return false
        val error = checkBluetoothError()
        if (error == null) {
            scanResults.clear()
            RsLog.info("ble: 开始扫描")
            RsBleManager.startScan()
            return true
        } else {
            wifiListListener?.onWifiListError(error)

            return false
        }
    }

    /**
     * Returns false, without calling stop, when the adapter is off.
     */
    override fun stopScan(): Boolean {
        return if (isBluetoothEnabled()) {
            RsBleManager.stopScan()
            true
        } else {
            false
        }
    }

    override fun connectWifi(device: ScanResultModel, wifiLogListener: WifiConnectListener) {
        connecting = false
        dispatchAction(
            "onPoincareBluetoothConnectStart",
            JSONObject().put("device_id", device.displayName)
        )
        var wifiSsid: String? = wifiInfoManager.getSsid(device.bssId)
        var wifiPwd: String? = wifiInfoManager.getPassword(device.bssId)
        var ip: String? = wifiInfoManager.getIp(device.bssId)
        currentDevice = device
        connectListener = wifiLogListener
        if (wifiSsid.isNullOrBlank()) {
            wifiSsid = device.displayName
        }
        if (wifiPwd.isNullOrBlank()) {
            wifiPwd = "0000000000"
        }
        if (ip.isNullOrBlank()) {
            ip = "192.168.49.1"
        }
        RsLog.info("poincareManager connectDevice ${device.bssId} wifiSsid = $wifiSsid wifiPwd = *** ip = $ip")
        // When all three values are non-null, BLE is skipped: the SSID mapping and history are
        // saved, a connect-result success is sent, and the Wi-Fi join starts directly.
        if (wifiSsid != null && wifiPwd != null && ip != null) {
            wifiInfoManager.saveMacAddressAndName(wifiSsid, device.bssId, device.displayName)


            getDeviceBySsid(wifiSsid)?.let { ScanResultModel ->
                UserCenter.getUserId()?.let {
                    RsLog.info("pbm saveToHistory2")
                    connectWithHistory(ScanResultModel, it, null)
                }
            }


            dispatchAction(
                "onPoincareBluetoothConnectResult",
                JSONObject()
                    .put("device_id", device.displayName)
                    .put("status", 1)
            )

            connectToWifi(
                device.bssId,
                wifiSsid,
                wifiPwd,
                ip,
            )
        } else {
            // On the BLE path, the checks run in order (connect permission, then adapter state,
            // then location), and the first failure returns. Only the adapter and location
            // failures notify the listener and send an event.
            if (hasConnectPermission().not()) {
                RsLog.info("poincareManager 蓝牙权限未开启 ${device.bssId}")

                return
            }
            if (isBluetoothEnabled().not()) {
                dispatchAction(
                    "onPoincareBluetoothConnectResult",
                    JSONObject()
                        .put("device_id", currentDevice?.displayName)
                        .put("status", 0)
                        .put("error_group", 50000)
                        .put("error_detail", "蓝牙未开启")
                )
                wifiLogListener.onConnectError(
                    RsBase.getApplication().getString(R.string.rs_text_bluetooth_off_tip),
                    50000
                )

                RsLog.info("poincareManager 蓝牙权限关闭 ${device.bssId}")
                return
            }
            if (isGpsEnabled().not()) {
                dispatchAction(
                    "onPoincareBluetoothConnectResult",
                    JSONObject()
                        .put("device_id", currentDevice?.displayName)
                        .put("status", 0)
                        .put("error_group", 50003)
                        .put("error_detail", "gps未开启")
                )
                wifiLogListener.onConnectError(
                    RsBase.getApplication().getString(R.string.rs_text_open_gps_desc),
                    50003
                )
                RsLog.info("poincareManager gps未开启 ${device.bssId}")
                return
            }
            // The listener is notified before the BLE connect is attempted.
            connectListener?.onConnectSuccess(device)
            try {

                // Any existing BLE link is dropped before connecting to this MAC.
                RsBleManager.disconnect()
                RsLog.info("poincareManager ${device.bssId}开始连接")
                RsBleManager.connect(device.bssId)
                RsLog.info("poincareManager ${device.bssId}连接开始倒计时1")
                // The 10000 ms watchdog is armed through postWrapped once the connect call has
                // returned without throwing.
                postWrapped {
                    connectTimer.startDelayed(10000)
                }
            } catch (e: IllegalArgumentException) {
                wifiLogListener.onConnectError(e.message, -10009)
                RsLog.logDevice(e.message)
                dispatchAction(
                    "onPoincareBluetoothConnectResult",
                    JSONObject().put("device_id", currentDevice?.displayName)
                        .put("status", 0)
                        .put("error_group", -10009)
                        .put("error_detail", "connect exception")
                )
            }
        }
    }

    /**
     * Branch order matters: both off gives 50004 with the two messages joined by a newline.
     * Otherwise a single cause is reported; for example, Bluetooth on with location off gives
     * 50003. Null means scanning can go ahead.
     */
    fun checkBluetoothError(): RsException? = when {
        !isBluetoothEnabled() && !isGpsEnabled() ->
            RsException(
                50004,
                getAppString(R.string.rs_text_bluetooth_off_tip) + "\n" + getAppString(R.string.rs_text_open_gps_desc)
            )

        !isBluetoothEnabled() ->
            RsException(50000, getAppString(R.string.rs_text_bluetooth_off_tip))

        !isGpsEnabled() ->
            RsException(50003, getAppString(R.string.rs_text_open_gps_desc))

        else -> null
    }

    /**
     * Below API 31 there is no runtime BLUETOOTH_CONNECT permission, so the check passes.
     */
    fun hasConnectPermission(): Boolean {
        if (android.os.Build.VERSION.SDK_INT < 31) return true
        return ContextCompat.checkSelfPermission(
            context,
            "android.permission.BLUETOOTH_CONNECT"
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Same version gate as hasConnectPermission, but for BLUETOOTH_SCAN.
     */
    fun hasScanPermission(): Boolean {
        if (android.os.Build.VERSION.SDK_INT < 31) return true
        return ContextCompat.checkSelfPermission(
            context,
            "android.permission.BLUETOOTH_SCAN"
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Sends the Wi-Fi success event unconditionally. Then, only when a device is selected, it asks
     * the module server for the connection state. The reply is turned into onConnectStarted or
     * onConnectError on the listener, and a module exception's msg and code are passed to
     * onConnectError.
     */
    fun onWifiConnected(ssidName: String) {
        dispatchAction(
            "onPoincareWifiDeviceConnectResult",
            JSONObject()
                .put("device_id", currentDevice?.displayName)
                .put("status", 1)
        )
        RsLog.info("poincare wifi连接成功$ssidName")
        currentDevice?.also { currentDevice ->
            moduleServer?.invokeAsync(
                connectionDef.param.toCallParam(),
                connectionDef.reply.toCallback Callback@{ message, moduleException ->
                    RsLog.info("poincare 连接成功后监听连接$ssidName$moduleException")
                    if (moduleException == null) {
                        //收到连接信息
                        when (message) {
                            is PoincareConnectionMessage.Connect -> {

                                connectListener?.onConnectStarted(currentDevice)
                            }

                            is PoincareConnectionMessage.ConnectionError -> {

                                connectListener?.onConnectError(
                                    message.rsException.msg,
                                    message.rsException.code
                                )
                            }

                            is PoincareConnectionMessage.Disconnect -> {

                                connectListener?.onConnectError(
                                    message.rsException.msg,
                                    message.rsException.code
                                )
                            }
                            is PoincareConnectionMessage.InitializationFailed ->{
                                connectListener?.onConnectStarted(currentDevice)
                            }

                            else -> {}
                        }
                    } else {
                        RsLog.info("getPoincareConnection moduleError $moduleException")
                        connectListener?.onConnectError(
                            moduleException.msg,
                            moduleException.code
                        )
                    }
                })
        }
    }

    /**
     * If the phone is already on that SSID, the join is skipped and onWifiConnected runs at once.
     * With Wi-Fi off, it reports 30000. Otherwise it asks RsWifiManager to join.
     */
    private fun connectToWifi(mac: String?, ssid: String, password: String, ip: String) {
        val connectedWifiName = NetWorkUtil.getConnectedWifiName(context)
        RsLog.info("toConnectWifi connectedWifiName = $connectedWifiName $mac $ssid *** $ip")
        dispatchAction(
            "onPoincareWifiDeviceConnectStart",
            JSONObject().put("device_id", ssid)
        )
        if (connectedWifiName == ssid) {
            onWifiConnected(ssidName = ssid)
        } else {

            if (NetWorkUtil.isWifiEnabled(context).not()) {

                dispatchAction(
                    "onPoincareWifiDeviceConnectResult",
                    JSONObject()
                        .put("device_id", currentDevice?.displayName)
                        .put("status", 0)
                        .put("error_group", 30000)
                        .put("error_detail", "wifi 未打开")
                )
                connectListener?.onConnectError("wifi未打开", 30000)
                RsLog.info("poincareManager wifi 未打开")
            } else {
                // This callback only sends the result event. The listener's success path comes
                // later from RsWifiCallback.onConnected, and an error's code and msg become
                // error_group and error_detail.
                RsWifiManager.connect(ssid, password, ip) { e ->
                    val rsWifiException = e is PwdNotMatchException
                    if (e == null) {
                        dispatchAction(
                            "onPoincareWifiDeviceConnectResult",
                            JSONObject()
                                .put("device_id", currentDevice?.displayName)
                                .put("status", 1)
                        )
                    } else {
                        dispatchAction(
                            "onPoincareWifiDeviceConnectResult",
                            JSONObject()
                                .put("device_id", currentDevice?.displayName)
                                .put("status", 0)
                                .put("error_group", e.code)
                                .put("error_detail", e.msg)
                        )
                    }
                }
            }
        }
    }
    /**
     * Delegates the join to the module server and maps "no module exception" to true. If the
     * server is null, the callback is never invoked.
     */
    override fun connectToWifi(ssid: String, password: String, callback: DeviceManager.Callback) {
        moduleServer?.invokeAsync(
            wifiConnectDef.param.call(ssid, password),
            wifiConnectDef.reply.toCallback { message,moduleException  ->
                if (moduleException != null) {
                    callback.onResult(false)
                } else {
                    callback.onResult(true)
                }
            }
        )
    }
    /**
     * deviceId and the callback are stored only when BLE is connected to ssId, so that
     * bleCallback.onDisconnected can confirm later. Any current Wi-Fi with a matching name has its
     * suggestion removed, and onSuccess is called right away.
     */
    override fun disconnect(ssId: String, disconnectedCallback: DisconnectedCallback) {
        RsLog.info("poincareManager disConnectDevice: ssId: $ssId")
        if (RsBleManager.isConnected(ssId)) {
            deviceId = ssId
            this.disconnectedCallback = disconnectedCallback
            RsBleManager.disconnect()
        }
        NetWorkUtil.getConnectedWifiName(context)?.also {
            if(it.isPoincareName()){
                NetWorkUtilKotlin.removeWifiSuggestion(context,it)
            }
        }
        disconnectedCallback.onSuccess(ssId)

    }




    fun isBluetoothEnabled(): Boolean {
        return BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    /**
     * Returns true when either the GPS or the network provider is on, so "GPS" here means any of
     * these location providers.
     */
    fun isGpsEnabled(): Boolean {
        val lm = RsBase.getApplication()
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }




    /**
     * A single listener slot: a new listener replaces the old one and null clears it. The method
     * always returns true.
     */
    override fun addWifiListChangeListener(listener: WifiListChangeListener?): Boolean {
        wifiListListener = listener
        return true
    }

    override fun addWifiStateListener(listener: WifiStateListener?) {
        with(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE")) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(this)
        }


    }

    override fun getConnectionState(): WifiStateInfo {
        TODO("Not yet implemented")
    }

    fun logMessage(msg: String) {
        RsLog.logDevice(msg)
    }

    /**
     * Always answers with two nulls; the device model is not consulted.
     */
    override fun queryBindStatus(
        deviceModel: ScanResultModel?,
        deviceBindStatusListener: DeviceBindStatusListener
    ) {
        deviceBindStatusListener.onDeviceBindStatus(null, null)
    }

    /**
     * Returns null when nothing is connected, when the name is null or empty, or when any
     * exception is thrown. Otherwise it builds a model from the BLE name and MAC with zeroed
     * numeric fields.
     */
    override fun getConnectedDevice(): ScanResultModel? {
        try {
            val connectedDevice = RsBleManager.getConnectedDevice() ?: return null
            val bleName = connectedDevice.bleName
            return if (bleName.isNullOrEmpty()) {
                null
            } else {
                ScanResultModel(
                    bleName,
                    connectedDevice.bleMac,
                    "",
                    0,
                    0,
                    0,
                    false
                )

            }
        } catch (e: Exception) {
            RsLog.info("poincareManager getConnectionDevice error: ${e.message}")
            return null
        }
    }

    /**
     * Stored history keeps one entry per displayName. The old entry with the same name is dropped,
     * the new one is stamped with the current time and added, and the set is written as JSON under
     * the user id in "bluetooth_device_list".
     */
    override fun connectWithHistory(deviceModel: ScanResultModel, userId: String, callback: DeviceHistoryCallback?) {
        logMessage("addHistoryDevice: device->" + deviceModel.bssId + ": " + deviceModel.displayName)
        val deviceSet = this.getDeviceScanResults(userId)
        deviceSet.removeAll { it.displayName == deviceModel.displayName }
        deviceModel.modifyTime = System.currentTimeMillis()
        deviceSet.add(deviceModel)
        logMessage("addHistoryDevice: historyDevicesList add")
        val json = JsonUtil.toJson(deviceSet)
        SPUtils.put(RsBase.getApplication(), userId, json, "bluetooth_device_list")
        logMessage("addHistoryDevice: userId: " + userId + " add: bluetooth_device_listjsonFromObject: " + json)
        callback?.onResult(true)
    }


    /**
     * Removes the entry equal to deviceModel by ScanResultModel equality, rewrites the stored
     * JSON, and reports whether anything was removed.
     */
    override fun bindWithHistory( deviceModel: ScanResultModel, userId: String, callback: DeviceHistoryCallback?) {
        logMessage("removeHistoryDevice: device->" + deviceModel.RSSI + ": " + deviceModel.displayName)
        val deviceSet = this.getDeviceScanResults(userId)
        val remove = deviceSet.remove(deviceModel)
        logMessage("removeHistoryDevice: remove->$remove")
        val json = JsonUtil.toJson(deviceSet)
        SPUtils.put(RsBase.getApplication(), userId, json, "bluetooth_device_list")
        logMessage("removeHistoryDevice: userId: " + userId + " add: bluetooth_device_listjsonFromObject: " + json)
        callback?.onResult(remove)
    }
    /**
     * A missing entry reads as the "" default and yields a new empty HashSet. Otherwise the JSON
     * list is parsed and turned into a set, which also drops duplicates.
     */
    override fun getDeviceScanResults(userId: String): MutableSet<ScanResultModel> {
        val json = SPUtils.get(RsBase.getApplication(), userId, "", "bluetooth_device_list") as String
        if (json.isEmpty()) {
            logMessage("getHistoryDevicesUserID: return HashSet()")
            return HashSet()
        }
        val list = JsonUtil.listFromJson(json, ScanResultModel::class.java)
        logMessage("getHistoryDevicesUserID: jsonToList->$list")
        return list.toMutableSet()
    }

    /**
     * Both the MAC and the name must have been stored for this SSID by saveMacAddressAndName;
     * otherwise there is no device.
     */
    private fun getDeviceBySsid(ssid: String): ScanResultModel? {
        val mac = wifiInfoManager.getMacAddress(ssid)
        val name = wifiInfoManager.getDeviceName(ssid)
        RsLog.warn("getDevice ssid = $ssid $mac $name")
        if(mac.isNullOrEmpty() || name.isNullOrEmpty()){
            return null
        }
        return ScanResultModel(name,mac)
    }
    /**
     * Copies the keys into a new JSONObject. In org.json, put with a null value removes the key,
     * so device_id is absent when currentDevice is null. The action name is sent as both the first
     * and third DigRequest fields, and the outcome is only logged.
     */
    private fun dispatchAction(actionName: String, extraActions: JSONObject) {
        val action = JSONObject()
        for (key in extraActions.keys()) {
            action.put(key, extraActions[key])
        }
        val digContent = action.toString()
        val digRequest = DigRequest(actionName, digContent, actionName)
        moduleServer?.invokeAsync(
            digDef.param.call(digRequest),
            digDef.reply.toCallback { moduleException ->
                RsLog.debug("dig $moduleException")
            }
        )
    }
    /**
     * These properties are initialized after the init block in declaration order, so
     * dispatchAction depends on the constructor having finished.
     */
    private val digModuleName = "DigModule"
    private val digDef =
        ModuleDef(Param1<DigRequest>(digModuleName, "doDig"), Response())

    /**
     * Keeps two key families in the "blueDeviceWifiInfo" preferences. Keys per BLE MAC ("ssid-",
     * "pwd-", "ip-") answer "which network does this headset host". Keys per SSID ("macAddress-",
     * "blueToothName-") answer "which headset hosts this network".
     */
    class WifiInfoManager {
        private val prefsName = "blueDeviceWifiInfo"
        // Example: a MAC m with ssid s writes the keys "ssid-m", "pwd-m" and "ip-m", which
        // getSsid(m), getPassword(m) and getIp(m) read back.
        fun saveSsidAndPassword(address: String, ssid: String, password: String, ip: String) {
            RsLog.info("updateSsidAndPwd $address $ssid *** $ip")
            SPUtils.put("ssid-$address", ssid, prefsName)
            SPUtils.put("pwd-$address", password, prefsName)
            SPUtils.put("ip-$address", ip, prefsName)
        }

        fun saveMacAddressAndName(ssid: String, address: String, deviceBluetoothName: String) {
            RsLog.info("updateBlueMacAddressAndName $ssid $address $deviceBluetoothName")
            SPUtils.put("macAddress-$ssid", address, prefsName)
            SPUtils.put("blueToothName-$ssid", deviceBluetoothName, prefsName)
        }

        // The getters read with "" as the default and turn an empty result into null, so a stored
        // empty string counts as missing.
        fun getSsid(address: String): String? {
            val str = SPUtils.get("ssid-$address", "", prefsName) as String
            return str.ifEmpty {
                null
            }
        }

        fun getPassword(address: String): String? {
            val str = SPUtils.get("pwd-$address", "", prefsName) as String
            return str.ifEmpty {
                null
            }
        }

        fun getIp(address: String): String? {
            val str = SPUtils.get("ip-$address", "", prefsName) as String
            return str.ifEmpty {
                null
            }
        }

        // Reverse lookups written by saveMacAddressAndName; getDeviceBySsid needs both this one
        // and getDeviceName to be non-empty.
        fun getMacAddress(ssid: String): String? {
            val str = SPUtils.get("macAddress-$ssid", "", prefsName) as String
            return str.ifEmpty {
                null
            }
        }

        fun getDeviceName(ssid: String): String? {
            val str = SPUtils.get("blueToothName-$ssid", "", prefsName) as String
            return str.ifEmpty {
                null
            }
        }
    }


}
