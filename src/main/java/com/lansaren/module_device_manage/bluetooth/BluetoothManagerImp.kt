/*
 * Runs BLE scanning, connecting and disconnecting for devices whose name starts with "RS", and
 * reports them to the DeviceManager listener interfaces as ScanResultModel entries. Events from
 * the shared RsBleManager arrive in bleCallback, which filters them, grows the scan set and stops
 * the connect timer. Once connected to the selected device, it asks the RsPanController for
 * version data. Incoming bytes go to that controller, whose callback fills in the selected device
 * and completes the pending request, so connectWifi must run before onConnected for the version
 * step to happen. A disconnect waits for onDisconnected when a link exists, and per-user history
 * is kept as JSON in shared preferences.
 */
package com.lansaren.module_device_manage.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Parcel
import androidx.core.content.ContextCompat
import com.lansaren.android.RsAsyncFunction
import com.lansaren.android.TimeoutInvokeInterceptor
import com.lansaren.android.base.RsBase
import com.lansaren.android.ble.BleDeviceModel
import com.lansaren.android.ble.RsBleCallback
import com.lansaren.android.ble.RsBleManager
import com.lansaren.android.executeAsync
import com.lansaren.android.getAppString
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.Timer
import com.lansaren.module_device_manage.DeviceHistoryCallback
import com.lansaren.module_device_manage.DeviceManager
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.DisconnectedCallback
import com.lansaren.module_device_manage.R
import com.lansaren.module_device_manage.bluetooth.rspan.RsPanController
import com.lansaren.module_device_manage.wifi.interfaces.DeviceBindStatusListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiStateListener
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.PanVerInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State
import com.lansaren.module_device_manage.wifi.models.WifiStateInfo

open class BluetoothManagerImp(open val context: Context) : DeviceManager {

    private val TAG = "BluetoothManagerImp"
    private var scanListener: WifiListChangeListener? = null
    private var connectListener: WifiConnectListener? = null
    /**
     * Set by connectWifi; onVersionInfo writes the device's version fields into this same object,
     * and onConnected/onDisconnected compare its bssId with the event's MAC.
     */
    private var selectedDevice: ScanResultModel? = null
    /**
     * Set on onConnected and cleared on onDisconnected; a non-empty value is what
     * hasConnectedDevice, and so disconnect, treat as a live link.
     */
    private var connectedAddress: String? = null
    /**
     * Holds a value only while a disconnect requested through disconnect() is waiting for
     * onDisconnected; blank means none is pending.
     */
    private var connectedSsid: String = ""
    private var disconnectCallback: DisconnectedCallback? = null
    /**
     * Assigned in onConnected before the request is sent, so a version reply arriving through
     * onVersionInfo can complete it.
     */
    private var versionRequest: RsAsyncFunction<PanVerInfo?>? = null
    private val rsPanController: RsPanController by lazy {
        RsPanController().apply {
            callback = object : RsPanController.CallBack {
                override fun onLog(msg: String?) {
                    RsLog.logDefault("$TAG $msg")
                }

                override fun onVersionInfo(info: PanVerInfo?) {
                    selectedDevice?.deviceId = info?.deviceId ?: ""
                    selectedDevice?.panHardwareVersion = info?.hardwareVersion ?: ""
                    selectedDevice?.panFirmwareVersion = info?.firmwareVersion ?: ""
                    selectedDevice?.panBtVersion = info?.btVersion ?: ""
                    RsLog.logDefault("$TAG deviceId update ${info?.deviceId} ----- $selectedDevice")
                    // A reply without a deviceId still updates the fields but leaves the request
                    // open, so the timeout interceptor can retry it.
                    if (selectedDevice?.deviceId.isNullOrEmpty().not()) versionRequest?.setResult(info)
                }
            }
        }
    }
    /**
     * The timer refers to itself inside its callback; this is only read when it ticks, after the
     * lazy value exists.
     */
    private val connectTimeoutTimer: Timer by lazy {
        Timer(10_000).apply {
            setCallback(object : Timer.Callback {
                override fun onTick() {
                    connectTimeoutTimer.stop()
                    // Fires when no onConnected or onDisconnected stopped the timer after
                    // connectWifi started it.
                    connectListener?.onConnectError("connect timeout", 50002)
                }
            })
        }
    }
    // the getter is renamed on the JVM so it does not clash with getScanResults()
    @get:JvmName("getScanResultSet")
    private val scanResults: MutableSet<ScanResultModel> by lazy {
        mutableSetOf()
    }
    private val bleCallback = object : RsBleCallback {
        override fun onStartScan() {

        }

        override fun onDeviceFound(bleDeviceModel: BleDeviceModel) {
            if (isRsDevice(bleDeviceModel)) {
                val name = bleDeviceModel.bleName ?: ""
                // build a BluetoothDevice from the reported MAC address
                val parcel = Parcel.obtain()
                parcel.writeString(bleDeviceModel.bleMac)
                // The parcel is rewound so that the creator reads the MAC string that was just
                // written.
                parcel.setDataPosition(0)
                val device = BluetoothDevice.CREATOR.createFromParcel(parcel)
                parcel.recycle()
                logMessage(" blePeripheralFound name:$name" + " bluetoothDevice: " + device.address)
                // Duplicates are found by address rather than by set equality, so a device seen
                // again is not added a second time; the listener is notified in either case.
                val scanResultModels = scanResults.filter {
                    it.bssId == device.address
                }
                if (scanResultModels.isEmpty()) {
                    scanResults.add(
                        ScanResultModel(
                            name,
                            device.address,
                            "",
                            1,
                            1,
                            1, false
                        )
                    )
                    scanListener?.onWifiListChanged(scanResults)
                } else {
                    scanListener?.onWifiListChanged(scanResults)
                }
            }
        }

        override fun onConnectTimeout() {

        }

        override fun onConnected(bleDeviceModel: BleDeviceModel) {
            if (isRsDevice(bleDeviceModel)) {
                connectTimeoutTimer.stop()
                connectedAddress = bleDeviceModel.bleMac
                selectedDevice?.let {
                    // Only the device chosen in connectWifi triggers the version request; other
                    // "RS" devices just record connectedAddress.
                    if (bleDeviceModel.bleMac == it.bssId) {
                        versionRequest = executeAsync<PanVerInfo?>(
                            "connect：请求云台version",
                            { rsPanController.sendVersionRequest() },
                            TimeoutInvokeInterceptor({ 2000L }, 3)
                        ).setCallbacks(
                            {
                                connectListener?.onConnectSuccess(selectedDevice)
                                connectListener?.onConnectFailed(selectedDevice)
                            },
                            {
                                RsLog.logDefault("connect：请求云台version失败 ${it.message}")
                            }
                        )
                    }
                }
            }
        }

        override fun onDisconnected(bleDeviceModel: BleDeviceModel) {
            if (isRsDevice(bleDeviceModel)) {
                connectTimeoutTimer.stop()
                val address = bleDeviceModel.bleMac
                connectedAddress = null
                // A drop of the selected device is reported as an error: -10000 while Bluetooth is
                // on, 50000 with the off-tip text when the drop came from Bluetooth being turned
                // off.
                if (selectedDevice != null && address == selectedDevice?.bssId) {
                    if (isBluetoothEnabled()) connectListener?.onConnectError("连接失败", -10000)
                    else connectListener?.onConnectError(
                        RsBase.getAppContext().getString(R.string.rs_text_bluetooth_off_tip),
                        50000
                    )
                }
                if (connectedSsid.isNotBlank()) {
                    val ssId = connectedSsid
                    // Cleared before the callbacks run, so a repeated disconnect event does not
                    // report the same ssId twice.
                    connectedSsid = ""
                    leaveInUsedDevice(ssId)
                    disconnectCallback?.onSuccess(ssId)
                }
            }
        }

        override fun onMessageReceived(
            bleDeviceModel: BleDeviceModel,
            message: String,
            bytes: ByteArray?,
        ) {
            if (isRsDevice(bleDeviceModel)) {
                rsPanController.splitPackets(bytes)
                // The raw bytes go both to the version parser and to any other listeners
                // registered with BluetoothCallbackCenter.
                BluetoothCallbackCenter.dispatchMessage(bleDeviceModel, message, bytes);
            }
        }
    }

    init {
        // Registered once per instance; every instance receives every RsBleManager event.
        RsBleManager.addCallback(bleCallback)
    }

    protected fun logMessage(msg: String) {
        RsLog.logDevice(msg)
    }

    private fun hasScanPermission(): Boolean {
        // Runtime Bluetooth permissions exist only from Android 12 (API S), so earlier versions
        // always pass.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) true else ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasConnectPermission(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) true else ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Checks both radios in order: both off gives 50004 with the two messages joined by a newline,
     * Bluetooth alone off gives 50000, location alone off gives 50003, and null means scanning may
     * start.
     */
    private fun checkAdapterState(): RsException? {
        if (!isBluetoothEnabled() && !isGpsEnabled()) {
            return RsException(
                50004,
                "${getAppString(R.string.rs_text_bluetooth_off_tip)}\n${
                    getAppString(R.string.rs_text_open_gps_desc)
                }"
            )
        }
        if (!isBluetoothEnabled()) {
            return RsException(
                50000,
                getAppString(R.string.rs_text_bluetooth_off_tip)
            )
        }
        if (!isGpsEnabled()) {
            return RsException(
                50003,
                getAppString(R.string.rs_text_open_gps_desc)
            )
        }
        return null
    }

    override fun startScan(): Boolean {
        // A missing permission returns false without telling the listener; adapter problems are
        // reported through onWifiListError.
        if (!hasScanPermission()) return false
        val checkAdapterState = checkAdapterState()
        return if (checkAdapterState == null) {
            // Any earlier scan is stopped and its results dropped, so the set only holds devices
            // found by this scan.
            RsBleManager.stopScan()
            scanResults.clear()
            RsLog.logDefault("ble: 开始扫描")
            RsBleManager.startScan()
            true
        } else {
            scanListener?.onWifiListError(checkAdapterState)
            false
        }
    }

    private fun isBluetoothEnabled(): Boolean {
        return BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    override fun stopScan(): Boolean {
        // When Bluetooth is off, nothing is stopped and the result is false.
        return if (isBluetoothEnabled()) {
            RsBleManager.stopScan()
            true
        } else false
    }

    override fun addWifiListChangeListener(listener: WifiListChangeListener?): Boolean {
        scanListener = listener
        return true
    }

    override fun addWifiStateListener(listener: WifiStateListener?) {
        // The listener argument is not used; instead the system request to enable Bluetooth is
        // started, and it needs FLAG_ACTIVITY_NEW_TASK because the context may not be an activity.
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    override fun connectWifi(device: ScanResultModel, wifiLogListener: WifiConnectListener) {
        // Without the connect permission, the call returns without notifying the listener.
        if (hasConnectPermission().not()) return
        if (!isBluetoothEnabled()) {
            wifiLogListener.onConnectError(RsBase.getAppContext().getString(R.string.rs_text_bluetooth_off_tip), 50000)
            return
        }
        selectedDevice = device
        connectListener = wifiLogListener
        connectListener?.onConnectStarted(device)
        // The timer is started before connecting, so a connect that never reports back ends in the
        // 50002 timeout error.
        connectTimeoutTimer.startDelayed(10_000)
        try {
            RsBleManager.connect(device.bssId)
        } catch (e: IllegalArgumentException) {
            connectTimeoutTimer.stop()
            wifiLogListener.onConnectError(e.message, -10009)
            RsLog.logDevice(e.message)
        }
    }

    override fun connectWithHistory(
        device: ScanResultModel,
        userId: String,
        deviceHistoryCallback: DeviceHistoryCallback?,
    ) {
        logMessage("addHistoryDevice: device->${device.RSSI}: ${device.displayName}")

        val historyDevices = getDeviceScanResults(userId)
        // Entries are replaced by displayName. For example, a history of {X(old), Y} plus a new X
        // becomes {Y, X(new)} with the current modifyTime.
        historyDevices.removeAll {
            it.displayName == device.displayName
        }
        device.modifyTime = System.currentTimeMillis()
        historyDevices.add(device)
        logMessage("addHistoryDevice: historyDevicesList add")
        val jsonFromObject = JsonUtil.toJson(historyDevices)
        // Stored under the userId key in the "bluetooth_device_list" preference file that
        // getDeviceScanResults reads; onResult is always true here.
        SPUtils.put(RsBase.getAppContext(), userId, jsonFromObject, "bluetooth_device_list")
        logMessage("addHistoryDevice: userId: $userId add: bluetooth_device_list" + "jsonFromObject: $jsonFromObject")
        deviceHistoryCallback?.onResult(true)
    }

    override fun bindWithHistory(
        device: ScanResultModel,
        userId: String,
        deviceHistoryCallback: DeviceHistoryCallback?,
    ) {
        logMessage("removeHistoryDevice: device->${device.RSSI}: ${device.displayName}")
        val historyDevices = getDeviceScanResults(userId)
        // Removal depends on ScanResultModel equality; the reported result is whether an entry
        // matched, and the list is saved either way.
        val remove = historyDevices.remove(device)
        logMessage("removeHistoryDevice: remove->$remove")
        val jsonFromObject = JsonUtil.toJson(historyDevices)
        SPUtils.put(RsBase.getAppContext(), userId, jsonFromObject, "bluetooth_device_list")
        logMessage("removeHistoryDevice: userId: $userId add: bluetooth_device_list" + "jsonFromObject: $jsonFromObject")
        deviceHistoryCallback?.onResult(remove)
    }

    override fun getDeviceScanResults(userId: String): MutableSet<ScanResultModel> {
        val scanResultsListJson =
            SPUtils.get(RsBase.getAppContext(), userId, "", "bluetooth_device_list") as String
        // The default value "" marks a user with no saved history, which yields a new empty set.
        return if (scanResultsListJson.isEmpty()) {
            logMessage("getHistoryDevicesUserID: return HashSet()")
            HashSet()
        } else {
            val jsonToList =
                JsonUtil.listFromJson(scanResultsListJson, ScanResultModel::class.java)
            logMessage("getHistoryDevicesUserID: jsonToList->$jsonToList")
            jsonToList.toMutableSet()
        }
    }

    override fun getConnectedDevice(): ScanResultModel? {

        return null
    }

    override fun getConnectionState(): WifiStateInfo {
        TODO("Not yet implemented")
    }

    override fun disconnect(
        ssId: String,
        disconnectedCallback: DisconnectedCallback,
    ) {
        logMessage("disConnectDevice: ssId: $ssId")
        RsLog.logDevice("disConnectDevice ssid = $ssId currentConnectedAddress $connectedAddress")
        // With a live link, the callback is held until onDisconnected fires. Without one, the
        // in-use state is updated and success is reported at once.
        if (hasConnectedDevice()) {
            connectedSsid = ssId
            disconnectCallback = disconnectedCallback
            RsBleManager.disconnect()
        } else {
            leaveInUsedDevice(ssId)
            disconnectedCallback.onSuccess(ssId)
        }
    }

    /**
     * The head's link is down: the in-use device, if it is this head and still in SUCCESS, is
     * marked FAILED and not connected (as a camera's lost network leaves it), so that a connect
     * waiting for this disconnect goes on to its own device.
     */
    private fun leaveInUsedDevice(ssId: String) {
        val inUsed = DeviceVModel.inUsedDevice.value ?: return
        // The ssId given to disconnect is compared with the stored bssId, the MAC address used for
        // the BLE link.
        if (inUsed.state == State.SUCCESS && inUsed.deviceInfo?.scanResultModel?.bssId == ssId) {
            DeviceVModel.mutableInUsedDevice.value =
                ConnectResult(State.FAILED, inUsed.deviceType, inUsed.deviceInfo?.apply { connected = false })
        }
    }

    override fun getScanResults(): MutableSet<ScanResultModel> {
        TODO("Not yet implemented")
    }

    override fun queryBindStatus(
        device: ScanResultModel?,
        deviceBindStatusListener: DeviceBindStatusListener,
    ) {
        // Always answers at once with null for both values.
        deviceBindStatusListener.onDeviceBindStatus(null,null)
    }

    private fun hasConnectedDevice(): Boolean {
        return !connectedAddress.isNullOrEmpty()
    }

    open fun isGpsEnabled(): Boolean {
        val locationManager =
            RsBase.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either the GPS or the network provider counts, so location counts as enabled if just one
        // of them is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }


    private fun isRsDevice(bleDeviceModel: BleDeviceModel): Boolean {
        // The check is case-sensitive and a null name never matches: "RS-01" passes, while "rs-01"
        // and a nameless device do not.
        return (bleDeviceModel.bleName ?: "").startsWith("RS")
    }
}
