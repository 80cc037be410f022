/*
 * Tracks which camera, pan, phone or Poincare device the app is scanning for, connecting to or
 * using, and publishes that state through LiveData. Each DeviceType maps to a lazily built
 * DeviceManager, and scan, connect, disconnect and history calls go through that manager. Wi-Fi
 * callbacks, Bluetooth broadcasts and Poincare connection messages feed back into
 * mutableInUsedDevice and mutableConnectingDevice. Device type is mostly inferred from SSID or
 * display-name prefixes. initServer must run before connection events are observed, and setValue
 * writes assume the main thread.
 */
package com.lansaren.module_device_manage

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.ProjectPermission
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.UserCenter
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.wifi.RsWifiManager
import com.lansaren.android.wifi.WifiDeviceModel
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.lansaren.module_device_manage.wifi.GaloisWifiDeviceManagerImp
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceHistoryResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State
import java.util.Locale

/**
 * Declared as a Kotlin object, so there is one process-wide instance and it is never scoped to a
 * ViewModelStore.
 */
object DeviceVModel : ViewModel() {

    /**
     * Returns the singleton itself, so Java callers can write DeviceVModel.getInstance() instead
     * of going through INSTANCE.
     */
    val instance: DeviceVModel get() = this

    init {
        // Runs the first time the object is touched. System.loadLibrary throws
        // UnsatisfiedLinkError if the native library is absent, so that failure surfaces at first
        // access.
        System.loadLibrary("RSDeviceController")
    }

    // 只在初始化时赋值
    private var ready = true

    // Wifi
    val p2pManager : WifiP2pManager by lazy {
        RsBase.getApplication().getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
    }
    /**
     * Initialized on the main looper, so any channel listeners would be called back on the UI
     * thread.
     */
    private val channel: WifiP2pManager.Channel by lazy {
        p2pManager.initialize(RsBase.getApplication(), Looper.getMainLooper(), null)
    }

    /**
     * Each manager below is created only when getDeviceManager first asks for its DeviceType.
     */
    private val wifiDeviceManager: DeviceManager by lazy {
        WifiDeviceManagerProvider()
    }

    // 加里
    private val galoisManager: DeviceManager by lazy {
        DeviceVModelGaloisWifiInit()
    }

    private val poincareManager: DeviceManager by lazy {
        DeviceVModelPoincareManagerInit()
    }

    internal val moduleScope: ModuleScope by lazy {
        DeviceVModelModuleScopeInit()
    }

    private val poincareDeviceModel: PoincareDeviceVModel by lazy {
        PoincareDeviceVModel(moduleScope )
    }

    // Phone
    private val phoneManager: DeviceManager by lazy {
        DeviceVModelPhoneManagerInit()
    }

    // Bluetooth
    private val bluetoothManager: DeviceManager by lazy {
        BluetoothManagerInit()
    }

    /**
     * Only assigned when initServer receives a factory. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var serverFactory: ServerFactory

    lateinit var deviceNetService: DeviceNetIService

    // LiveData
    internal val mutableSelectDeviceType by lazy { MutableLiveData<DeviceType?>() }

    val selectDeviceType: LiveData<DeviceType?> by lazy { mutableSelectDeviceType }

    internal val mutableInUsedDevice by lazy { MutableLiveData<ConnectResult?>() }

    val inUsedDevice: LiveData<ConnectResult?> by lazy { mutableInUsedDevice }

    /**
     * The property inUsedDevice already compiles to a JVM getter named getInUsedDevice, so this
     * function is renamed to avoid a signature clash.
     */
    @JvmName("inUsedDeviceLiveData")
    fun getInUsedDevice(): LiveData<ConnectResult?> = inUsedDevice

    fun getInUsedDeviceLive(): LiveData<ConnectResult?> = inUsedDevice

    internal val mutableInUsedWifi by lazy { MutableLiveData<String?>() }

    private val inUsedWifi: LiveData<String?> by lazy { mutableInUsedWifi }

    // 回到前台时是否需要刷新wifi
    private var wifiUpdatePending = false

    internal val mutableNotBindDevice by lazy { MutableLiveData<ConnectResult?>() }
    val notBindDevice: LiveData<ConnectResult?> by lazy { mutableNotBindDevice }
    val notBindDeviceLive: LiveData<ConnectResult?> get() = notBindDevice

    internal val mutableConnectingDevice by lazy { MutableLiveData<ConnectResult?>() }
    val connectingDevice: LiveData<ConnectResult?> by lazy { mutableConnectingDevice }

    /**
     * The map values are nullable. A null entry is treated the same as a missing one and is
     * replaced on the next getConnectResultLiveData or getScanResultLiveData call.
     */
    private val connectDeviceInfoLiveDataMap by lazy { mutableMapOf<DeviceType, MutableLiveData<ConnectResult?>?>() }
    private val deviceInfoListLiveDataMap by lazy { mutableMapOf<DeviceType, MutableLiveData<ScanResult?>?>() }

    private val deviceInfoHistoryListLiveDataMap by lazy { mutableMapOf<DeviceType, MutableLiveData<ScanResult?>?>() }

    /**
     * Only logs the request and defers the actual update to PoincareConnectRemoteAction. That
     * action runs through the permission check for POINCARE.
     */
    private fun updatePoincareConnectState(deviceName: String) {
        RsLog.logConnection("updatePoincareConnectRemote deviceName = $deviceName isConnected = ${isConnected()} inUsed = ${inUsedDevice.value}")
        checkPermission(DeviceType.POINCARE, PoincareConnectRemoteAction(deviceName))
    }

    // 检查权限
    private fun checkPermission(deviceType: DeviceType, func: (Boolean) -> Unit) {
        // Wraps the check in runLoggedSafely, so failures raised while checking are logged rather
        // than propagated to Wi-Fi or Poincare callbacks.
        runLoggedSafely(CheckPermissionAction(deviceType, func))
    }

    fun init() = initServer()

    /**
     * Passing null keeps any previously set serverFactory and deviceNetService. Listeners are
     * registered either way.
     */
    fun initServer(factory: ServerFactory? = null) {
        factory?.let {
            serverFactory = it
            deviceNetService = serverFactory.createDeviceNetService()
        }
        // Replays the currently connected Wi-Fi first. Bluetooth and Poincare observation start
        // after that.
        this.registerNetListener()
        registerBluetoothListener()
        observeDeviceChanges()
    }

    /**
     * These observeForever observers are never removed, so they stay active for the life of the
     * process.
     */
    fun observeDeviceChanges() {
        // 当前连接wifi变化
        inUsedWifi.observeForever { newWifi ->
            onInUsedWifiChanged(newWifi)
        }
        poincareDeviceModel.watchConnection()
        poincareDeviceModel.getConnectionMessageView().observeForever {
            onPoincareConnectionMessage(it)
        }
    }

    /**
     * The new Wi-Fi name is not inspected. Any change drops the Poincare connection and restarts
     * watching.
     */
    private fun onInUsedWifiChanged(wifiName: String?) {
        // ble + wifi
        poincareDeviceModel.disconnect()
        poincareDeviceModel.watchConnection()
    }

    fun registerBluetoothListener() {
        val filter =  IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        // If registration fails, the error is only logged and no Bluetooth state changes are
        // delivered.
        try {
            RsBase.getApplication()
                .registerReceiver(DeviceVModelBlueListener(), filter)
        }catch (e: Exception) {
            e.printStackTrace()
            RsLog.logDevice("registerBlueListener failed ${e.message}")
        }
    }

    // discover device
    fun observeScanResult(deviceType: DeviceType): LiveData<ScanResult?> {
        return getScanResultLiveData(deviceType)
    }

    fun clearScanResult(deviceType: DeviceType) {
        // Drops the LiveData for this type. The next getScanResultLiveData call creates a new one,
        // so observers of the old instance get no further updates.
        deviceInfoListLiveDataMap[deviceType] = null
    }

    fun startScan(deviceType: DeviceType) {
        val mutableScanResultLiveData = getScanResultLiveData(deviceType)
        val currentScanResult = mutableScanResultLiveData.value
        // Marks the scan STARTED but keeps the previous device list and exception, so observers
        // still see the last results while the new scan runs.
        val newScanResult =
            ScanResult(State.STARTED, deviceType, currentScanResult?.deviceInfoList, currentScanResult?.rsException)
        mutableScanResultLiveData.setValue(newScanResult)

        val manager = getDeviceManager(deviceType)
        // 先移除
        manager.addWifiListChangeListener(null)
        // 再添加
        manager.addWifiListChangeListener(ScanCallback(deviceType))
        manager.startScan()
    }

    fun stopScan(deviceType: DeviceType) {
        getDeviceManager(deviceType).stopScan()
    }

    fun stopScan3(deviceType: DeviceType) = stopScan(deviceType)

    fun getLastScanResult(deviceType: DeviceType): ScanResultModel? {
        // Delegates to the manager's getConnectedDevice rather than reading any stored scan
        // result.
        return getDeviceManager(deviceType).getConnectedDevice()
    }

    fun queryDeviceHistory(
        deviceType: DeviceType,
        device: ScanResultModel,
        userId: String,
        callback: DeviceHistoryCallback?
    ) {
        val deviceManager = getDeviceManager(deviceType)
        deviceManager.bindWithHistory(device, userId, callback)
    }

    @WorkerThread
    fun collectPermittedDevices(
        list: List<ProjectPermission>
    ): Set<DeviceInfo> {
        val scanResults = mutableSetOf<DeviceInfo>()
        // Only enabled permissions contribute. Results from all types are merged into one set, so
        // entries already in the set are not added twice.
        for (validPermission: ProjectPermission in list) {
            if (validPermission.enabled) {
                val result =
                    getDeviceHistory(validPermission.deviceType)
                // Each permitted type goes through getDeviceHistory and then filterHistoryDevices,
                // so Galois entries get the serial-number check too.
                scanResults += filterHistoryDevices(
                    validPermission.deviceType, result
                )
            }
        }
        return scanResults
    }

    internal fun buildDeviceInfo(scanResultModel: ScanResultModel, deviceType: DeviceType): DeviceInfo {
        // Example: if the in-use device has displayName "X3 ABC" with connected = true, a scan
        // model named "X3 ABC" gets connected = true. Any other bssId and name gives false.
        val inUsedDevice = this.inUsedDevice.value
        // 与当前使用的设备 bssId 或名称相同时沿用其连接状态
        val isConnected = if (inUsedDevice?.deviceInfo?.scanResultModel?.bssId != scanResultModel.bssId &&
            inUsedDevice?.deviceInfo?.scanResultModel?.displayName != scanResultModel.displayName
        ) {
            false
        } else {
            inUsedDevice?.deviceInfo?.connected ?: false
        }
        val deviceInfo = DeviceInfo(
            connected = isConnected,
            deviceType = deviceType,
            scanResultModel = scanResultModel
        )
        return deviceInfo
    }

    fun registerNetListener() {
        // Handles a Wi-Fi that is already connected before the callback is added. Otherwise that
        // connection would go unnoticed until the next change.
        RsWifiManager.currentConnectedWifi?.let {
            onWifiConnected(it)
        }

        RsWifiManager.addCallback(NetListenerCallback())
    }

    internal fun onWifiConnected(wifi: WifiDeviceModel) {
        RsLog.logConnection("onWifiConnected $wifi")
        // wifi连接
        val deviceType = getDeviceTypeByName(wifi.ssId)
        if (deviceType == null) {
            RsLog.logConnection("onWifiConnected deviceType 没有匹配 $wifi")

            val currentDevice = inUsedDevice.value
            if (currentDevice != null) {
                // Only a camera-type device that had reached SUCCESS is marked FAILED. The
                // existing deviceInfo is mutated in place to connected = false before being
                // posted.
                if (isCameraType(currentDevice.deviceType)
                    && mutableInUsedDevice.value?.state == State.SUCCESS
                ) {
                    RsLog.logConnection("onWifiConnected 连上了其他wifi 判断当前设备已断开")
                    mutableInUsedDevice.setValue(
                        ConnectResult(State.FAILED, currentDevice.deviceType, currentDevice.deviceInfo?.apply { connected = false })
                    )
                }
            }
            return
        }

        // For recognised device SSIDs, the handling that follows is deferred to
        // DeviceVModelOnWifiConnectedCheckResult behind the permission check.
        checkPermission(deviceType, DeviceVModelOnWifiConnectedCheckResult(deviceType, wifi))
    }

    internal fun onWifiDisConnected(wifi: WifiDeviceModel) {
        RsLog.logConnection("onWifiDisConnected $wifi")
        // wifi断开
        inUsedDevice.value?.run {
            // The match is by display name against the Wi-Fi name only; bssId is not compared
            // here.
            if (this.deviceInfo?.scanResultModel?.displayName == wifi.name) {

                if (mutableInUsedDevice.value?.state == State.SUCCESS) {
                    RsLog.logConnection("onWifiDisConnected 判断当前设备已断开")
                    mutableInUsedDevice.setValue(
                        ConnectResult(State.FAILED, this.deviceType, this.deviceInfo?.apply { connected = false })
                    )
                }
            }
        }
    }

    fun connectDeviceInfo(deviceInfo: DeviceInfo) {
        // Uses the DeviceInfo's own type and scan model with no context, so the Galois manager
        // gets no Activity from this path.
        connect(deviceInfo.deviceType, deviceInfo.scanResultModel)
    }

    fun connectDevice(deviceType: DeviceType, scanResultModel: ScanResultModel, context: Context? = null) =
        connect(deviceType, scanResultModel, context)

    fun connect(deviceType: DeviceType, scanResultModel: ScanResultModel,context: Context? = null) {
        RsLog.logConnection("connect $deviceType $scanResultModel")

        when (deviceType) {
            // Fills in a password only when none is set. The name must still pass isGaloisName, so
            // an OSCCAMERA type with a non-Galois name stays without one.
            DeviceType.OSCCAMERA, DeviceType.GALOIS -> {
                if (scanResultModel.password.isNullOrEmpty()) {
                    resetGaloisPassword(scanResultModel)
                }
            }
            else -> {}
        }

        // 已连接 则不需要连接了
        if (isConnectedTo(scanResultModel)) {
            // This reports SUCCESS on the connecting channel but does not touch inUsedDevice or
            // the per-type connect result.
            mutableConnectingDevice.setValue(
                ConnectResult(State.SUCCESS, deviceType, DeviceInfo(false, deviceType, scanResultModel))
            )
            RsLog.logConnection("设备已连接 : $scanResultModel")
            return
        }

        // 有设备连接，需要先断连上个设备
        val currentDevice = inUsedDevice.value
        // Only a device that reached SUCCESS is disconnected first. The target type, model and
        // context go to ConnectDisconnectedCallback, and this call returns without starting a
        // connection itself.
        if (currentDevice != null && currentDevice.state == State.SUCCESS) {
            RsLog.logConnection("connected 有设备连接，需要先断连 连接设备为 $currentDevice")
            val disconnectDeviceManager = getDeviceManager(currentDevice.deviceType)
            disconnectDeviceManager.disconnect(
                currentDevice.deviceInfo!!.scanResultModel.bssId,
                ConnectDisconnectedCallback(currentDevice, deviceType, scanResultModel,context)
            )
            return
        }

        val state = State.STARTED

        // 更新正在连接的设备
        getConnectResultLiveData(deviceType).setValue(ConnectResult(state, deviceType))
        mutableConnectingDevice.setValue(ConnectResult(state, deviceType, DeviceInfo(false, deviceType, scanResultModel)))
        doConnect(deviceType, scanResultModel,context)
    }

    /**
     * Passes the context so that for GALOIS an Activity context is attached to the manager before
     * connectWifi is called.
     */
    private fun doConnect(deviceType: DeviceType, scanResultModel: ScanResultModel,context: Context?) {
        val callback = DeviceVModelDoConnectSuccess(deviceType, scanResultModel)
        getDeviceManager(deviceType,context).connectWifi(
            scanResultModel,
            WifiConnectCallback(callback, deviceType, scanResultModel)
        )
    }

    /**
     * Connects by raw SSID and password and reports straight to the caller's callback. No LiveData
     * in this object is updated.
     */
    fun connectWifi(deviceType: DeviceType, ssid: String, password: String,callback: DeviceManager.Callback) {
        getDeviceManager(deviceType).connectToWifi(ssid, password, callback)
    }

    fun disconnect(device: ConnectResult) {
        RsLog.logConnection("disConnect $device")
        val deviceType = device.deviceType
        val deviceManager = getDeviceManager(deviceType)
        val bssId = device.deviceInfo?.scanResultModel?.bssId ?: ""
        // The manager's disconnect is only logged on completion. The state below is updated at
        // once, without waiting for it.
        deviceManager.disconnect(
            bssId,
            DisconnectLogCallback()
        )
        // Mutates the caller's ConnectResult, so the same instance now reads FAILED wherever else
        // it is held.
        device.state = State.FAILED
        mutableConnectingDevice.setValue(device)
        mutableInUsedDevice.setValue(null)
    }

    fun clearNotBindDevice() {
        // Uses postValue rather than setValue, so this may be called off the main thread and takes
        // effect later on it.
        mutableNotBindDevice.postValue(null)
    }

    fun markWifiUpdatePending() {
        wifiUpdatePending = true
    }

    /**
     * Acts only after markWifiUpdatePending. The flag is cleared afterwards whether or not a
     * refresh ran.
     */
    fun refreshWifiOnForeground() {
        if (wifiUpdatePending) {
            RsLog.logWifi("从后台进入前台，更新wifi名称 connectedWifiName = ${NetWorkUtil.getConnectedWifiName(RsBase.getApplication())}")
            // When on one of these device networks, RsWifiManager is forced to re-read the Wi-Fi.
            // Otherwise its cached current Wi-Fi is replayed through onWifiConnected.
            if (NetWorkUtil.isOneXWifiConnected(RsBase.getApplication()) || NetWorkUtil.isConnectedToLansarenCamera(RsBase.getApplication())) {
                RsWifiManager.forceUpdateWifi()
            } else {
                RsWifiManager.currentConnectedWifi?.let {
                    onWifiConnected(it)
                }
            }
        }
        wifiUpdatePending = false
    }

    fun isPhoneSensorEnabled(): Boolean {
        val sensorManager = RsBase.getApplication()
            .getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The orientation sensor is only logged. The result depends only on whether a
        // rotation-vector sensor exists.
        val orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        // 优先使用 TYPE_GAME_ROTATION_VECTOR，没有时退回 TYPE_ROTATION_VECTOR
        var rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
        if (null == rotationVectorSensor) {
            RsLog.logDevice("checkPhoneSensorEnabled no TYPE_GAME_ROTATION_VECTOR")
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        }

        RsLog.logDevice("checkPhoneSensorEnabled orientation = $orientationSensor rotation = $rotationVectorSensor")
        return rotationVectorSensor != null
    }

    // manager
    fun getDeviceManager(deviceType: DeviceType,context: Context? = null): DeviceManager {
        // Each branch returns a lazily created manager, so the same instance is reused for a given
        // type across calls.
        return when (deviceType) {
            DeviceType.OSCCAMERA -> wifiDeviceManager
            DeviceType.GALOIS -> {
                // The Activity is re-attached on every GALOIS request that supplies one. Other
                // context types, or null, leave the previously set Activity in place.
                if (context != null && context is Activity) {
                    (galoisManager as GaloisWifiDeviceManagerImp).setActivity(context)
                }
                return galoisManager
            }
            DeviceType.PAN -> {
                bluetoothManager
            }
            DeviceType.PHONE -> phoneManager
            DeviceType.POINCARE -> poincareManager
        }
    }

    // LiveData
    internal fun getConnectResultLiveData(deviceType: DeviceType): MutableLiveData<ConnectResult?> {
        // Created on demand and cached per type, so repeated observeConnectResult calls for one
        // type share one LiveData.
        var mutableLiveData = connectDeviceInfoLiveDataMap[deviceType]
        if (mutableLiveData == null) {
            mutableLiveData = MutableLiveData()
            connectDeviceInfoLiveDataMap[deviceType] = mutableLiveData
        }
        return mutableLiveData
    }

    fun observeConnectResult(deviceType: DeviceType): LiveData<ConnectResult?> {
        return getConnectResultLiveData(deviceType)
    }

    internal fun getScanResultLiveData(deviceType: DeviceType): MutableLiveData<ScanResult?> {
        var mutableLiveData = deviceInfoListLiveDataMap[deviceType]
        if (mutableLiveData == null) {
            mutableLiveData = MutableLiveData()
            deviceInfoListLiveDataMap[deviceType] = mutableLiveData
        }
        return mutableLiveData
    }

    fun getCurrentDevice(): ConnectResult? {
        return inUsedDevice.value
    }

    fun setSelectDeviceType(deviceType: DeviceType?) {
        mutableSelectDeviceType.setValue(deviceType)
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    fun onScanResultUpdate(scanResultModel: ScanResultModel) {
    }

    fun isConnected(): Boolean {
        val inUsedDevice = this.inUsedDevice.value
        // False when no device is in use or it has no deviceInfo. Otherwise the stored connected
        // flag is returned as is.
        inUsedDevice?.deviceInfo?.run {
            return connected
        }
        return false
    }

    /**
     * 是否已连接到该设备
     */
    fun isConnectedTo(scanResultModel: ScanResultModel): Boolean {
        val connectedDevice = inUsedDevice.value ?: return false

        // Because && binds tighter than ||, this matches on an equal non-empty bssId or on an
        // equal displayName. Example: same name "X4 ABC" with different bssIds still matches.
        if (!connectedDevice.deviceInfo?.scanResultModel?.bssId.isNullOrEmpty() && connectedDevice.deviceInfo?.scanResultModel?.bssId == scanResultModel.bssId
            || connectedDevice.deviceInfo?.scanResultModel?.displayName == scanResultModel.displayName
        ) {
            return connectedDevice.deviceInfo?.connected ?: false
        }
        return false
    }

    fun isGaloisConnected(): Boolean {
        val inUsedDevice = this.inUsedDevice.value
        // Requires both connected = true and type GALOIS. A connected device of another type
        // returns false.
        return inUsedDevice?.deviceInfo?.connected == true &&
                this.inUsedDevice.value?.deviceType == DeviceType.GALOIS
    }

    fun isPanType(deviceType: DeviceType): Boolean {
        return deviceType == DeviceType.PAN
    }

    fun isCameraType(deviceType: DeviceType): Boolean {
        // PAN and PHONE count as non-camera, so onWifiConnected never marks them failed when
        // another SSID appears.
        return deviceType == DeviceType.OSCCAMERA || deviceType == DeviceType.GALOIS  || deviceType == DeviceType.POINCARE
    }

    internal fun isOsccameraName(deviceName: String): Boolean {
        // Lowercases with the default locale, then tests prefixes. Example: "ONE X2 123" becomes
        // "one x2 123" and matches. Any name containing a double quote is rejected.
        val deviceNameLowercase = deviceName.lowercase(Locale.getDefault())
        return (deviceNameLowercase.startsWith("one x2")
                || deviceNameLowercase.startsWith("one x")
                || deviceNameLowercase.startsWith("one rs")
                || deviceNameLowercase.contains("theta")
                || deviceNameLowercase.startsWith("xhw_")
                || deviceNameLowercase.startsWith("123kf_")
                || deviceNameLowercase.startsWith("trisio")
                || deviceNameLowercase.startsWith("x3 ")
                || deviceNameLowercase.startsWith("x4 ")
                || deviceNameLowercase.startsWith("panox")
                ) && !deviceNameLowercase.contains("\"")
    }

    internal fun isGaloisName(deviceName: String): Boolean {
        val deviceNameLowercase = deviceName.lowercase(Locale.getDefault())
        // Example: "VR-Camera-01" lowercases to "vr-camera-01" and matches, while the quoted form
        // "\"vr-camera-01\"" is rejected.
        return (
                deviceNameLowercase.startsWith("lansaren-camera") ||
                        deviceNameLowercase.startsWith("vr-camera") ||
                        deviceNameLowercase.startsWith("direct-lansaren")
                ) && !deviceNameLowercase.contains("\"")
    }

    fun isPanName(deviceName: String): Boolean {
        val deviceNameLowercase = deviceName.lowercase(Locale.getDefault())
        // Any name starting with "rs" in any case, such as "RS-01", counts as PAN. There is no
        // quote check here.
        return deviceNameLowercase.startsWith("rs")
    }

    fun isPoincareName(deviceName: String): Boolean {
        val deviceNameLowercase = deviceName.lowercase(Locale.getDefault())
        return deviceNameLowercase.startsWith("vr-slam") || deviceNameLowercase.startsWith("poincare-")
    }

    internal fun getDeviceTypeByName(deviceName: String): DeviceType? {
        var deviceType: DeviceType? = null
        // First match wins, so the order matters: Galois is checked before OSC camera, then PAN,
        // then Poincare. "lansaren-camera-1" maps to GALOIS, "rs-01" to PAN, and an unmatched SSID
        // gives null.
        when {
            isGaloisName(deviceName) -> deviceType = DeviceType.GALOIS
            isOsccameraName(deviceName) -> deviceType = DeviceType.OSCCAMERA
            isPanName(deviceName) -> deviceType = DeviceType.PAN
            isPoincareName(deviceName) -> deviceType = DeviceType.POINCARE
        }
        return deviceType
    }

    // 按设备类型校验设备名称
    private fun isMatchedDeviceType(deviceType: DeviceType, scanResultModel: ScanResultModel): Boolean {
        // PHONE accepts every name, so all phone history entries pass this filter.
        return when (deviceType) {
            DeviceType.OSCCAMERA -> isOsccameraName(scanResultModel.displayName)
            DeviceType.GALOIS -> isGaloisName(scanResultModel.displayName)
            DeviceType.PAN -> isPanName(scanResultModel.displayName)
            DeviceType.PHONE -> true
            DeviceType.POINCARE -> isPoincareName(scanResultModel.displayName)
            else -> false
        }
    }

    fun getDeviceHistory(deviceType: DeviceType): DeviceHistoryResult {
        val deviceManager = getDeviceManager(deviceType)
        // With no logged-in user, an empty uid is passed to the manager.
        val fetchResult = deviceManager.getDeviceScanResults(UserCenter.getUid() ?: "")

        // Entries whose names don't fit the requested type are dropped. Each survivor is rebuilt
        // through buildDeviceInfo, so its connected flag reflects the current in-use device, and
        // the exception slot is always null.
        val rawList = fetchResult.filter { isMatchedDeviceType(deviceType, it) }
        return DeviceHistoryResult(
            rawList.map { buildDeviceInfo(it,deviceType) }.toSet(),
            null
        )
    }

    @WorkerThread
    fun filterHistoryDevices(deviceType: DeviceType, historyResult: DeviceHistoryResult): Set<DeviceInfo> {

        // 只有加里设备需要校验
        if (deviceType != DeviceType.GALOIS) {
            return historyResult.deviceInfoList
        }
        val deviceInfoSet = mutableSetOf<DeviceInfo>()
        for (deviceInfo in historyResult.deviceInfoList){
            val sn = when {
                // The serial is the text before the first "-". Example: displayName "ABC123-cam"
                // gives "ABC123". A name starting with "-" yields an empty serial, so the entry
                // skips the check below.
                deviceInfo.scanResultModel.displayName.isNotEmpty() -> deviceInfo.scanResultModel.displayName.split("-").first()
                deviceInfo.scanResultModel.bssId.isNotEmpty() -> deviceInfo.scanResultModel.bssId.split("-").first()
                deviceInfo.scanResultModel.deviceId.isNotEmpty() -> deviceInfo.scanResultModel.deviceId
                else -> null
            }
            if (!sn.isNullOrEmpty()) {
                val valid =  CaptureGlobal.checkDeviceSN(sn, true)
                // Entries are kept unless the check returns exactly false. Entries with no usable
                // serial are kept unchecked.
                if (valid != false) {
                    deviceInfoSet.add(deviceInfo)
                }
            } else {
                deviceInfoSet.add(deviceInfo)
            }
        }

        return deviceInfoSet
    }

    fun isNewDevice(deviceType: DeviceType, scanResultModel: ScanResultModel): Boolean {
        // Compares by display name only against the filtered history. A device renamed since it
        // was stored counts as new.
        val validDevices = getDeviceHistory(deviceType)
        validDevices.deviceInfoList.forEach {
            if (it.scanResultModel.displayName == scanResultModel.displayName) {
                return false
            }
        }
        return true
    }

    internal fun updateDeviceWifiName(deviceType: DeviceType,wifi: WifiDeviceModel,updateCallback:()->Unit) {
        if (deviceType ==  DeviceType.GALOIS ) {
            // Only GALOIS runs the update action, under runLoggedSafely. Every other type calls
            // updateCallback straight away.
            runLoggedSafely(UpdateWifiNameAction(wifi,updateCallback))
        }else {
            updateCallback.invoke()
        }
    }

    // 重置
    private fun resetGaloisPassword(scanResultModel: ScanResultModel) {
        // Mutates the passed ScanResultModel, so the caller's object carries the password into the
        // connect that follows.
        if (isGaloisName(scanResultModel.displayName)) {
            scanResultModel.password = "0000000000"
        }
    }

    // ------Poincare ble相关 start--------
    private fun onPoincareConnectionMessage(connectionMessage: PoincareConnectionMessage?) {
        RsLog.logConnection("initPoincare poincare connectionMessage $connectionMessage")
        // Connect and InitializationFailed both trigger the permission-checked update. Capacity
        // does so only while POINCARE is the selected type. Other messages, including null, are
        // ignored.
        when (connectionMessage) {
            is PoincareConnectionMessage.Connect -> {
                updatePoincareConnectState(connectionMessage.systemInfo.deviceName)
            }

            is PoincareConnectionMessage.InitializationFailed-> {
                updatePoincareConnectState(connectionMessage.deviceName)
            }

            is PoincareConnectionMessage.Disconnect -> {
                // 处理断连，错误码 68011 的断开不更新状态
                val inUsedDevice = this.inUsedDevice.value
                // Acts only when the in-use device is a POINCARE that reached SUCCESS. The object
                // is captured before inUsedDevice is cleared, so it can still be posted to the
                // other two LiveData.
                if (inUsedDevice != null && inUsedDevice.deviceType == DeviceType.POINCARE
                    && inUsedDevice.state == State.SUCCESS
                    && connectionMessage.rsException.code != 68011) {
                    val state = State.FAILED
                    // The same mutated instance is posted to the connecting and per-type channels,
                    // so both observers receive one shared FAILED object.
                    inUsedDevice.state = state
                    mutableConnectingDevice.setValue(inUsedDevice)
                    mutableInUsedDevice.setValue(null)
                    getConnectResultLiveData(inUsedDevice.deviceType).setValue(
                        inUsedDevice.apply { this.state = state }
                    )
                }
            }

            is PoincareConnectionMessage.Capacity -> {
                if (selectDeviceType.value == DeviceType.POINCARE) {
                    updatePoincareConnectState(connectionMessage.deviceWifiInfo.deviceName)
                }
            }

            else -> {}
        }
    }
    // ------Poincare ble相关 end--------
}
