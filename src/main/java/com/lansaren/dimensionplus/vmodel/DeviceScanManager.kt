/*
 * Runs a scan across several device types and publishes the devices it finds as LiveData maps
 * keyed by DeviceType. startScan fills scanTypes from the enabled permissions, then starts a
 * DeviceVModel scan for GALOIS, OSCCAMERA and PHONE and a BLE scan for PAN and POINCARE.
 * Successful GALOIS, OSCCAMERA and BLE results all pass through publishResult, which records them
 * and splits each device list by DeviceVModel.isNewDevice. stopScan detaches the observers and
 * clears the shared maps and type set, so each startScan should be paired with a stopScan before
 * the next one.
 */
package com.lansaren.dimensionplus.vmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.lansaren.android.base.RsBase
import com.lansaren.android.ble.BleDeviceModel
import com.lansaren.android.ble.RsBleCallback
import com.lansaren.android.ble.RsBleManager
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DeviceType.PAN
import com.lansaren.android.model.DeviceType.POINCARE
import com.lansaren.android.model.ProjectPermission
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.BluetoothUtils
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.dimensionplus.utils.DeviceHelper
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State
import com.lansaren.module_device_manage.wifi.models.State.STARTED
import com.lansaren.module_device_manage.wifi.models.State.SUCCESS

object DeviceScanManager {
    /**
     * Holds the latest result per type, including STARTED placeholders and the PHONE result, which
     * never go through the split.
     */
    private val allResults = mutableMapOf<DeviceType, ScanResult>()
    /**
     * Holds only the devices for which isNewDevice returned true, by type.
     */
    private val matchedResults = mutableMapOf<DeviceType, ScanResult>()
    private val unmatchedResults = mutableMapOf<DeviceType, ScanResult>()
    /**
     * Keeps each observeForever observer so stopScan can detach it from the same DeviceVModel
     * LiveData.
     */
    private val observers = LinkedHashMap<DeviceType, Observer<ScanResult?>>()
    /**
     * A set, so a type listed twice in the permissions is scanned once.
     */
    private val scanTypes =  mutableSetOf<DeviceType>()
    private val unmatchedLiveData = MutableLiveData<Map<DeviceType, ScanResult>>()
    private val matchedLiveData = MutableLiveData<Map<DeviceType, ScanResult>>()
    private val allLiveData = MutableLiveData<Map<DeviceType, ScanResult>>()
    /**
     * Is never reset by stopScan, so the first callback stays registered for the life of the
     * process and later callbacks are never added.
     */
    private var bleCallbackAdded = false

    fun getMatchedLiveData() = matchedLiveData
    fun getUnmatchedLiveData() = unmatchedLiveData

    /**
     * Scans only the types that are enabled and pass DeviceHelper.checkScan.
     */
    fun startScan(activity: Activity, projectPermissions: List<ProjectPermission>) {
        scanTypes.apply {
            projectPermissions.forEach { permission ->
                if (permission.enabled) {
                    // The type is added only if checkScan invokes this block.
                    DeviceHelper.checkScan(activity, permission.deviceType) {
                        add(permission.deviceType)
                    }
                }
            }
        }

        // The set holds each type at most once, so this block runs at most once per call.
        scanTypes.firstOrNull { it == DeviceType.GALOIS }?.let { type ->
            DeviceVModel.startScan(type)
            val observer =
                Observer<ScanResult?> { result ->
                    onGaloisResult(type, result)
                }
            // observeForever is not tied to a lifecycle, so the observer stays attached until
            // stopScan removes it.
            DeviceVModel.observeScanResult(type).observeForever(observer)
            observers[type] = observer
        }

        scanTypes.firstOrNull { it == DeviceType.OSCCAMERA }?.let { type ->
            DeviceVModel.startScan(type)
            val observer =
                Observer<ScanResult?> { result ->
                    onOscCameraResult(type, result)
                }
            DeviceVModel.observeScanResult(type).observeForever(observer)
            observers[type] = observer
        }

        // Only the BLE setup is guarded; an RsException is logged and the PHONE scan below still
        // starts.
        try {
            val scanPan = scanTypes.contains(DeviceType.PAN)
            val scanPoincare = scanTypes.contains(DeviceType.POINCARE)
            if (scanPan) {
                // The placeholder has an empty device set and is not copied into the matched or
                // unmatched maps.
                allResults[PAN] = ScanResult(STARTED, PAN, setOf())
            }
            if (scanPoincare) {
                allResults[POINCARE] = ScanResult(STARTED, POINCARE, setOf())
            }
            val callback =
                object : RsBleCallback {
                    // Only onDeviceFound does anything; the other BLE events are ignored.
                    override fun onDisconnected(bleDeviceModel: BleDeviceModel) {
                    }

                    override fun onDeviceFound(bleDeviceModel: BleDeviceModel) {
                        // A null name becomes an empty string before the name checks.
                        val name = bleDeviceModel.bleName ?: ""
                        // Each found device is published as a one-element set that replaces the
                        // previous result. For example, after device A and then device B are
                        // found, allResults[PAN] holds only B.
                        if (scanTypes.contains(PAN) && DeviceVModel.isPanName(name)) {
                            publishResult(
                                PAN,
                                ScanResult(
                                    SUCCESS,
                                    PAN,
                                    setOf(DeviceInfo(false, PAN, ScanResultModel(name, bleDeviceModel.bleMac))),
                                ),
                            )
                        }
                        // This check is independent of the PAN check, so a name accepted by both
                        // is published under both types.
                        if (scanTypes.contains(POINCARE) && DeviceVModel.isPoincareName(name)) {
                            publishResult(
                                POINCARE,
                                ScanResult(
                                    SUCCESS,
                                    POINCARE,
                                    setOf(DeviceInfo(false, POINCARE, ScanResultModel(name, bleDeviceModel.bleMac))),
                                ),
                            )
                        }
                    }

                    override fun onConnectTimeout() {
                    }

                    override fun onStartScan() {
                    }

                    override fun onConnected(bleDeviceModel: BleDeviceModel) {
                    }

                    override fun onMessageReceived(
                        bleDeviceModel: BleDeviceModel,
                        message: String,
                        data: ByteArray?,
                    ) {
                    }
                }
            // The callback is registered once, and only when Bluetooth is on and a BLE type was requested.
            // Otherwise PAN and POINCARE stay at their STARTED placeholder.
            if (BluetoothUtils.isBluetoothEnabled() && (scanPan || scanPoincare)) {
                if (!bleCallbackAdded) {
                    RsBleManager.addCallback(callback)
                    bleCallbackAdded = true
                }
                // The BLE scan is restarted on every call, even when the callback was registered
                // by an earlier call.
                RsBleManager.startScan()
            }
        } catch (e: RsException) {
            RsLog.logConnection("崩溃捕捉")
        }

        scanTypes.firstOrNull { it == DeviceType.PHONE }?.let { type ->
            DeviceVModel.startScan(type)
            // Only the first result is kept; the observer then removes itself.
            val observer =
                object : Observer<ScanResult?> {
                    override fun onChanged(value: ScanResult?) {
                        // A null value is ignored, and the observer stays attached until a
                        // non-null result arrives.
                        if (value != null) {
                            // The result is written straight into allResults without a LiveData
                            // post or a matched/unmatched split.
                            allResults[type] = value
                            val liveData = DeviceVModel.observeScanResult(type)
                            // The observer stays in observers, so stopScan removes it a second
                            // time.
                            liveData.removeObserver(this)
                        }
                    }
                }
            val liveData = DeviceVModel.observeScanResult(type)
            liveData.observeForever(observer)
            observers[type] = observer
        }
    }

    private fun onGaloisResult(deviceType: DeviceType, result: ScanResult?) {
        // A result is dropped unless it succeeded, lists at least one device and Wi-Fi is on when
        // it arrives. When it is dropped, the previous entry stays in place.
        result?.takeIf { it.state == SUCCESS && !it.deviceInfoList.isNullOrEmpty() && NetWorkUtil.isWifiEnabled(RsBase.application) }
            ?.let {
                publishResult(deviceType, it)
            }
    }

    private fun onOscCameraResult(deviceType: DeviceType, result: ScanResult?) {
        // Applies the same filter as onGaloisResult to OSCCAMERA results.
        result?.takeIf {
            it.state == SUCCESS && !it.deviceInfoList.isNullOrEmpty() && NetWorkUtil.isWifiEnabled(RsBase.application)
        }?.let {
            publishResult(deviceType, it)
        }
    }

    // Splits the found devices into matched and unmatched results and publishes all three maps.
    private fun publishResult(
        deviceType: DeviceType,
        result: ScanResult,
    ) {
        allResults[deviceType] = result
        val matchedInfoList = mutableSetOf<DeviceInfo>()
        val unmatchedInfoList = mutableSetOf<DeviceInfo>()
        // When the list is null, both sets stay empty and two empty SUCCESS results are stored.
        result.deviceInfoList?.forEach {
            val isNewDevice = DeviceVModel.isNewDevice(deviceType, it.scanResultModel)
            if (isNewDevice) {
                matchedInfoList.add(it)
            } else {
                unmatchedInfoList.add(it)
            }
        }
        matchedResults[deviceType] = ScanResult(SUCCESS, deviceType, matchedInfoList)
        unmatchedResults[deviceType] = ScanResult(SUCCESS, deviceType, unmatchedInfoList)
        // Each LiveData receives the map instance itself, so observers see every later change,
        // including the clears in stopScan. Setting value this way must happen on the main thread.
        matchedLiveData.value = matchedResults
        unmatchedLiveData.value = unmatchedResults
        allLiveData.value = allResults
    }

    fun stopScan() {
        // Types with no stored observer, such as PAN and POINCARE, only get stopScan3.
        scanTypes.forEach { type ->
            DeviceVModel.stopScan3(type)
            // return@forEach skips to the next type rather than leaving stopScan.
            val observer = observers[type] ?: return@forEach
            val liveData = DeviceVModel.observeScanResult(type)
            liveData.removeObserver(observer)
        }
        // The BLE scan is stopped only while Bluetooth is on.
        if (BluetoothUtils.isBluetoothEnabled()) {
            RsBleManager.stopScan()
        }
        observers.clear()
        scanTypes.clear()
        // The cleared maps are the same instances held by the LiveData, so their value reads as
        // empty without any new notification.
        matchedResults.clear()
        unmatchedResults.clear()
        allResults.clear()
    }
}
