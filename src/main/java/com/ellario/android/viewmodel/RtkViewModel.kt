/*
 * Holds one receiver session for the UI: initialize() must run first, because it registers the
 * location, config, OTA and discovery callbacks that feed most of the LiveData here, each private
 * mutable field being exposed through a read-only property. Commands go straight to RtkManager or
 * BluetoothDeviceManager, while the suspend setters first move onto Dispatchers.IO. Discovered
 * devices pass through foundDevices, which drops repeats by address and keeps its content across
 * scans until clearScannedDevices empties it. The bluetoothDeviceManager getter calls
 * rtkModule.init itself when no manager exists yet, so the Bluetooth queries do not depend on
 * initialize() having run.
 */
package com.ellario.android.viewmodel

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.rtk.bdxt.RtkModule
import com.lansaren.android.module.rtk.bdxt.callback.RtkConfigCallback
import com.lansaren.android.module.rtk.bdxt.callback.RtkLocationCallback
import com.lansaren.android.module.rtk.bdxt.callback.RtkOtaCallback
import com.lansaren.android.module.rtk.bdxt.manager.BluetoothDeviceManager
import com.lansaren.android.module.rtk.bdxt.model.RtkLocationData
import com.lansaren.android.module.rtk.bdxt.model.SatelliteData
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * RTK 接收机：蓝牙搜索与连接、定位数据、CORS 账号、卫星系统与 OTA 升级。
 * 设备与蓝牙由 RtkModule（RtkManager + BluetoothDeviceManager）驱动，结果以 LiveData 给出。
 */
@SuppressLint("MissingPermission")
class RtkViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * IDLE is posted at the end of initialize() and by stopDiscovery(), STARTED and FINISHED by
     * the manager's discovery callbacks, and ERROR after a reported discovery error.
     */
    enum class DiscoveryState {
        IDLE,
        STARTED,
        FINISHED,
        ERROR
    }

    /**
     * Filled from onGetCorsParaSuccess, whose mountPoint argument lands in source; the same five
     * values are the arguments of the CORS setters below.
     */
    data class CorsConfigData(
        val ip: String,
        val port: String,
        val user: String,
        val password: String,
        val source: String
    )

    /**
     * success is true from onOtaUpgradeSuccess and false from onOtaUpgradeFail; progress travels
     * separately through otaProgress and is not reset by a result.
     */
    data class OtaResult(val success: Boolean)

    val rtkModule: RtkModule by lazy(rtkModuleInitializer)

    /**
     * Calls rtkModule.init with the application only when the module has no manager yet, so
     * isDiscovering, the permission checks, scans and onCleared can run before initialize().
     */
    private val bluetoothDeviceManager: BluetoothDeviceManager
        get() {
            if (rtkModule.getBluetoothDeviceManager() == null) {
                rtkModule.init(RsBase.instance.getApplication())
            }
            return rtkModule.getBluetoothDeviceManager()
        }

    /**
     * Internal rather than private, unlike the other backing fields, so other code in the module
     * can write the permission result and the paired-device list.
     */
    internal val _permissionCheckResult: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData<Boolean>() }
    val permissionCheckResult: RsLiveData<Boolean> get() = _permissionCheckResult

    internal val _pairedDevices: RsMutableLiveData<List<BluetoothDevice>> by lazy { RsMutableLiveData<List<BluetoothDevice>>() }
    val pairedDevices: RsLiveData<List<BluetoothDevice>> get() = _pairedDevices

    private val _discoveredDevices: RsMutableLiveData<List<BluetoothDevice>> by lazy { RsMutableLiveData<List<BluetoothDevice>>() }
    val discoveredDevices: RsLiveData<List<BluetoothDevice>> get() = _discoveredDevices

    private val _discoveryState by lazy(discoveryStateInitializer)
    val discoveryState: RsLiveData<DiscoveryState> get() = _discoveryState

    private val _connectState by lazy(bluetoothConnectStateInitializer)
    val connectState: RsLiveData<Int> get() = _connectState

    private val _locationData by lazy(rtkLocationDataInitializer)
    val locationData: RsLiveData<RtkLocationData?> get() = _locationData

    private val _satellites by lazy { RsMutableLiveData<List<SatelliteData>>() }
    val satellites: RsLiveData<List<SatelliteData>> get() = _satellites

    private val _corsConfigResult by lazy(corsConfigResultInitializer)
    val corsConfigResult: RsLiveData<CorsConfigData?> get() = _corsConfigResult

    private val _corsSetResult by lazy(corsSetResultInitializer)
    val corsSetResult: RsLiveData<Boolean> get() = _corsSetResult

    private val _phoneCorsSetResult by lazy(phoneCorsSetResultInitializer)
    val phoneCorsSetResult: RsLiveData<Int?> get() = _phoneCorsSetResult

    private val _otaProgress by lazy(otaProgressInitializer)
    val otaProgress: RsLiveData<Int> get() = _otaProgress

    private val _otaResult by lazy(otaResultInitializer)
    val otaResult: RsLiveData<OtaResult?> get() = _otaResult

    private val _errorMessage by lazy { RsMutableLiveData<String?>() }
    val errorMessage: RsLiveData<String?> get() = _errorMessage

    /**
     * Devices found so far, unique by address; startDiscovery and stopDiscovery leave it alone, so
     * a continuous or repeated scan keeps adding to the same list until clearScannedDevices.
     */
    private val foundDevices = ArrayList<BluetoothDevice>()

    /**
     * These three are read from the manager anew on every access and are not LiveData, so nothing
     * is notified when they change.
     */
    val isDiscovering: Boolean get() = bluetoothDeviceManager.isDiscovering()

    val hasBluetoothPermission: Boolean get() = bluetoothDeviceManager.hasBluetoothPermissions()

    val isBluetoothEnabled: Boolean get() = bluetoothDeviceManager.isBluetoothEnabled()

    /**
     * 初始化 RTK 模块并注册定位、配置、OTA 与蓝牙搜索回调
     */
    fun initialize() {
        RsLog.I("RtkViewModel initialize")
        rtkModule.init(RsBase.instance.getApplication())
        val rtkManager = rtkModule.getRtkManager()
        rtkManager.setLocationCallback(object : RtkLocationCallback {
            override fun onLocationChanged() {
                // The callback carries no data, so the current location is pulled from rtkManager
                // as a snapshot and posted.
                _locationData.postValue(rtkManager.snapshotLocationData())
            }

            override fun onStatusChanged(status: Int) {
                RsLog.I("RtkViewModel connect state: $status")
                _connectState.postValue(status)
            }

            // Raw receiver messages are not forwarded to any LiveData.
            override fun onMessageReceived(message: String) {
            }

            override fun onSatellitesUpdated(satellites: List<SatelliteData>) {
                _satellites.postValue(satellites)
            }
        })
        rtkManager.setConfigCallback(object : RtkConfigCallback {
            override fun onGetCorsParaSuccess(ip: String, port: String, username: String, password: String, mountPoint: String) {
                _corsConfigResult.postValue(CorsConfigData(ip, port, username, password, mountPoint))
            }

            override fun onSetCorsParaAck(ack: Int) {
                // Only an ack of 0 counts as success: ack 0 posts true, while ack 1 or any other
                // value posts false.
                _corsSetResult.postValue(ack == 0)
            }

            override fun onSetPhoneCorsParaAck(ack: Int) {
                // Unlike the CORS ack above, the phone CORS ack is posted as the raw number,
                // leaving its meaning to the observer.
                _phoneCorsSetResult.postValue(ack)
            }
        })
        rtkManager.setOtaCallback(object : RtkOtaCallback {
            override fun onOtaUpgradeSuccess() {
                _otaResult.postValue(OtaResult(true))
            }

            override fun onOtaUpgradeFail() {
                _otaResult.postValue(OtaResult(false))
            }

            override fun onOtaProgress(progress: Int) {
                _otaProgress.postValue(progress)
            }
        })
        bluetoothDeviceManager.setDiscoveryCallback(object : BluetoothDeviceManager.BluetoothDiscoveryCallback {
            override fun onDeviceFound(device: BluetoothDevice) {
                // 只列出支持的 RTK 型号
                if (!RtkDeviceUtils.isSupportedDevice(device)) return
                postWrapped {
                    // Skips a device whose address is already listed, so a device reported again
                    // in the same or a later scan round appears once.
                    if (foundDevices.none { it.address == device.address }) {
                        foundDevices.add(device)
                        // Publishes a fresh copy, so a list already handed to observers is not
                        // changed by later additions.
                        _discoveredDevices.value = ArrayList(foundDevices)
                    }
                }
            }

            override fun onDiscoveryStarted() {
                _discoveryState.postValue(DiscoveryState.STARTED)
            }

            override fun onDiscoveryFinished() {
                _discoveryState.postValue(DiscoveryState.FINISHED)
            }

            override fun onDiscoveryError(error: String) {
                RsLog.I("RtkViewModel discovery error: $error")
                // The error text goes to errorMessage and stays there until clearErrorMessage
                // posts null.
                _errorMessage.postValue(error)
                _discoveryState.postValue(DiscoveryState.ERROR)
            }
        })
        // Starts the discovery state at IDLE only after all callbacks are in place.
        _discoveryState.postValue(DiscoveryState.IDLE)
    }

    fun checkBluetoothPermission() {
        val hasPermissions = hasBluetoothPermission
        // Reads the permission on the calling thread, then hands the result to
        // CheckPermissionsAction through postWrapped instead of posting to _permissionCheckResult
        // here.
        postWrapped(CheckPermissionsAction(this, hasPermissions))
    }

    fun scanPairedDevices() {
        // Bonded devices pass the same RtkDeviceUtils support check as discovered ones, so
        // unsupported paired devices never reach pairedDevices.
        val devices = bluetoothDeviceManager.getBondedDevices().filter { RtkDeviceUtils.isSupportedDevice(it) }
        postWrapped(ScanPairedDevicesAction(this, devices))
    }

    /**
     * 开始搜索蓝牙设备
     * @param continuous 持续模式：一轮结束后自动重新搜索
     */
    fun startDiscovery(continuous: Boolean = false): Boolean {
        // Returns the manager's answer as it is; a continuous scan restarts after each round until
        // stopDiscovery.
        return bluetoothDeviceManager.startDiscovery(continuous)
    }

    fun stopDiscovery() {
        bluetoothDeviceManager.stopDiscovery()
        // Posts IDLE itself rather than relying on a discovery callback, so the state resets even
        // when the manager reports no finish.
        _discoveryState.postValue(DiscoveryState.IDLE)
    }

    fun clearScannedDevices() {
        // foundDevices is only touched inside postWrapped blocks, here and in onDeviceFound, so
        // clearing goes the same way as adding.
        postWrapped {
            foundDevices.clear()
            _discoveredDevices.value = emptyList()
        }
    }

    fun clearErrorMessage() {
        // Posting null lets observers tell a cleared error from a new message.
        _errorMessage.postValue(null)
    }

    fun connect(deviceAddress: String) {
        rtkModule.getRtkManager().connect(deviceAddress)
    }

    fun disconnect() {
        rtkModule.getRtkManager().disconnect()
    }

    /**
     * Asks the manager directly, unlike connectState, which only changes when onStatusChanged
     * fires.
     */
    fun getState(): Int = rtkModule.getRtkManager().getConnectState()

    /**
     * Each suspend setter switches to Dispatchers.IO and delegates to the same-named function that
     * takes this view model as its first argument, returning whatever that returns; replies such
     * as the CORS acks come back through the callbacks registered in initialize().
     */
    suspend fun setCorsConfig(ip: String, port: String, user: String, password: String, source: String) =
        withContext(Dispatchers.IO) { setCorsConfig(this@RtkViewModel, ip, port, user, password, source) }

    suspend fun setPhoneCorsConfig(ip: String, port: String, user: String, password: String, source: String) =
        withContext(Dispatchers.IO) { setPhoneCorsConfig(this@RtkViewModel, ip, port, user, password, source) }

    suspend fun getCorsConfig() = withContext(Dispatchers.IO) { getCorsConfig(this@RtkViewModel) }

    suspend fun setSatelliteSupport(gps: Boolean, bds: Boolean, gal: Boolean, glo: Boolean, qzss: Boolean) =
        withContext(Dispatchers.IO) { setSatelliteSupport(this@RtkViewModel, gps, bds, gal, glo, qzss) }

    suspend fun setSupportAllGnss() = withContext(Dispatchers.IO) { setSupportAllGnss(this@RtkViewModel) }

    suspend fun setCoordSys(coordSys: Int) = withContext(Dispatchers.IO) { setCoordSys(this@RtkViewModel, coordSys) }

    suspend fun setPosFreq(freq: Int) = withContext(Dispatchers.IO) { setPosFreq(this@RtkViewModel, freq) }

    suspend fun startOtaUpgrade(firmwareData: ByteArray) =
        withContext(Dispatchers.IO) { startOtaUpgrade(this@RtkViewModel, firmwareData) }

    override fun onCleared() {
        super.onCleared()
        // Wrapped in runCatching so an exception from the getter's module init or from stopping
        // discovery does not escape onCleared.
        runCatching { bluetoothDeviceManager.stopDiscovery() }
    }
}
