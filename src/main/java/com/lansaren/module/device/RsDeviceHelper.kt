/*
 * Turns the scan and connect LiveData streams of the shared DeviceVModel singleton into callback
 * events, one active scan and one active connect per DeviceType. Each call registers an
 * observeForever observer kept in a per-type map, replacing any earlier one for that type. Timeout
 * runnables go on a main-looper Handler. stopScan, the timeout runnables and destroy detach those
 * observers. Scanned devices collect in a per-type set that getDeviceInfos exposes. LiveData
 * observers and Handler runnables both run on the main thread, so the plain maps and captured vars
 * are shared without locking.
 */
package com.lansaren.module.device

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.State

internal class RsDeviceHelper {
    /**
     * All timeout runnables are posted here, so they run on the main thread alongside the LiveData
     * observers.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val scanObservers: MutableMap<DeviceType, Observer<ScanResult?>> = mutableMapOf()
    private val scanResults: MutableMap<DeviceType, MutableSet<DeviceInfo>> = mutableMapOf()
    /**
     * A type that has never been stopped has no entry and counts as not stopped.
     */
    private val scanStopped: MutableMap<DeviceType, Boolean> = mutableMapOf()
    /**
     * Keeps the pending overall scan timeout so that a new scan of the same type can cancel it.
     */
    private val scanTimeouts: MutableMap<DeviceType, Runnable> = mutableMapOf()
    private val connectObservers: MutableMap<DeviceType, Observer<ConnectResult?>> = mutableMapOf()
    private val connectStopped: MutableMap<DeviceType, Boolean> = mutableMapOf()
    private val connectTimeouts: MutableMap<DeviceType, Runnable> = mutableMapOf()

    fun destroy() {
        RsLog.logConnection("helper destroy $this")
        // Each observer must be removed from its LiveData explicitly, because observeForever keeps
        // it attached and it would otherwise keep firing callbacks.
        scanObservers.keys.forEach { deviceType: DeviceType ->
            val observer = scanObservers[deviceType] ?: return@forEach
            DeviceVModel.instance.observeScanResult(deviceType).removeObserver(observer)
        }
        scanObservers.clear()
        scanResults.clear()
        scanStopped.clear()
        connectObservers.keys.forEach { deviceType: DeviceType ->
            val observer = connectObservers[deviceType] ?: return@forEach
            DeviceVModel.instance.observeConnectResult(deviceType).removeObserver(observer)
        }
        connectObservers.clear()
        // Cancels every pending scan, prefer and connect timeout posted by this helper.
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun getDeviceInfos(deviceType: DeviceType): Set<DeviceInfo> {
        // Returns the same set the running scan keeps adding to, not a snapshot. It is empty from
        // the start of a scan until the first SUCCESS result arrives.
        return scanResults[deviceType] ?: emptySet()
    }

    fun isScanStopped(deviceType: DeviceType): Boolean {
        return scanStopped[deviceType] ?: false
    }

    fun scan(
        scanParam: ScanParam,
        callback: (RsDeviceScanResult) -> Unit
    ) {
        RsLog.logConnection("helper scan ${JsonUtil.toJson(scanParam)}")
        callback.invoke(ResultScanStart(scanParam))
        val deviceType = scanParam.deviceType
        // Resets per-type state so a repeated scan starts clean. Any old overall timeout is
        // cancelled and the old observer is detached, so only this scan reports.
        scanStopped[deviceType] = false
        scanResults.remove(deviceType)
        scanTimeouts.remove(deviceType)?.let { mainHandler.removeCallbacks(it) }
        scanObservers[deviceType]?.let {
            DeviceVModel.instance.observeScanResult(deviceType).removeObserver(it)
        }
        // The FAILED/STOPPED branch compares against this time to decide whether to restart the
        // scan.
        val startTime = System.currentTimeMillis()
        val timeout = scanParam.timeout
        // a timeout of 0 means the scan restarts until stopped
        val scanInfinite = timeout == 0L
        // A value of -1 and an empty id mean there is no preferred device. Only
        // PreferOfDeviceWithTimeout sets them, and an empty id turns off the preferred match in
        // the observer.
        var preferTimeout = -1L
        var preferDeviceId = ""
        var hasCalledTimeout = false
        when (val prefer = scanParam.prefer) {
            is PreferOfDeviceWithTimeout -> {
                preferTimeout = prefer.timeout.timeoutMillis
                preferDeviceId = prefer.deviceId
            }
            else -> {}
        }
        var hasCalledPreferTimeout = false
        var preferDeviceInfo: DeviceInfo? = null

        val deviceInfos = mutableSetOf<DeviceInfo>()
        // Example: with prefer timeout 5000 and scan timeout 30000, if no match arrives by 5 s,
        // ResultReferDeviceScanTimeout fires and scanning goes on until 30 s. Setting
        // hasCalledPreferTimeout stops a later match from being reported.
        if (preferTimeout > 0) {
            mainHandler.postDelayed(
                {
                    if (isScanStopped(deviceType)) {
                        RsLog.logConnection("scan $deviceType stoped return")
                        return@postDelayed
                    }
                    if (preferDeviceInfo == null) {
                        hasCalledPreferTimeout = true
                        callback.invoke(ResultReferDeviceScanTimeout(scanParam))
                    }
                }, preferTimeout
            )
        }
        if (timeout > 0) {
            // Fires at most once. It reports ResultScanFinished and then stops the scan. A timeout
            // of 0 posts nothing.
            val timeoutRunnable = Runnable {
                    if (hasCalledTimeout) {
                        RsLog.logConnection("scan $deviceType hasCalledTimeout return")
                        return@Runnable
                    }
                    hasCalledTimeout = true
                    callback.invoke(ResultScanFinished(scanParam))
                    stopScan(deviceType)
                }
            scanTimeouts[deviceType] = timeoutRunnable
            mainHandler.postDelayed(timeoutRunnable, timeout)
        }
        val scanResultObserver = Observer<ScanResult?> { result ->
            if (isScanStopped(deviceType)) {
                RsLog.logConnection("scan $deviceType stoped return")
                return@Observer
            }
            if (result == null) {
                return@Observer
            }
            when (result.state) {
                State.SUCCESS -> {
                    result.deviceInfoList?.forEach { deviceInfo ->
                        val hasDevice = deviceInfos.contains(deviceInfo)
                        deviceInfos.add(deviceInfo)
                        scanResults[deviceType] = deviceInfos
                        // The preferred device is matched by displayName. It is reported at most
                        // once, and only while neither timeout has fired. For the same device, its
                        // report comes before ResultDeviceFound.
                        if (!hasCalledTimeout && !hasCalledPreferTimeout && preferDeviceInfo == null && preferDeviceId.isNotEmpty()) {
                            if (preferDeviceId == deviceInfo.scanResultModel.displayName) {
                                preferDeviceInfo = deviceInfo
                                callback.invoke(ResultReferDeviceFound(scanParam, deviceInfo))
                            }
                        }
                        if (!hasDevice) {
                            callback.invoke(ResultDeviceFound(scanParam, deviceInfo))
                        }
                    }
                }
                // A scan run has ended. It is restarted while time remains. Example: with timeout
                // 10000, a run ending at 4000 ms restarts, while one ending at 10200 ms only
                // detaches the observer.
                State.FAILED, State.STOPPED -> {
                    if (scanInfinite) {
                        DeviceVModel.instance.startScan(deviceType)
                    } else {
                        if (System.currentTimeMillis() - startTime >= timeout) {
                            scanObservers[deviceType]?.let {
                                DeviceVModel.instance.observeScanResult(deviceType).removeObserver(it)
                            }
                        } else {
                            DeviceVModel.instance.startScan(deviceType)
                        }
                    }
                }
                else -> {}
            }
        }
        // The observer is stored before observeForever because LiveData may deliver its current
        // value at once, and the FAILED/STOPPED path reads it back from this map.
        scanObservers[deviceType] = scanResultObserver
        val deviceVModel = DeviceVModel.instance
        deviceVModel.observeScanResult(deviceType).observeForever(scanResultObserver)
        // Scanning starts only after subscribing, so no result is missed.
        deviceVModel.startScan(deviceType)

    }

    fun stopScan(deviceType: DeviceType){
        RsLog.logConnection("helper stopScan $deviceType")
        scanStopped[deviceType] = true
        // Detaching happens before DeviceVModel.stopScan, so the STOPPED result that the stop
        // causes cannot trigger a restart.
        scanObservers[deviceType]?.let {
            DeviceVModel.instance.observeScanResult(deviceType).removeObserver(it)
        }
        DeviceVModel.instance.stopScan(deviceType)
    }

    fun connect(
        connectParam: ConnectParam,
        callback: (RsDeviceConnectResult) -> Unit
    ) {
        RsLog.logConnection("helper connect $connectParam")
        callback.invoke(ResultConnectStart(connectParam))
        val deviceInfo = connectParam.deviceInfo
        val deviceType = connectParam.deviceType
        val timeoutMillis = connectParam.timeout.timeoutMillis
        val deviceVModel = DeviceVModel.instance
        val usedResult = deviceVModel.inUsedDevice.value
        // If inUsedDevice already reports SUCCESS for the same bssId, success is reported at once
        // and no observer or timer is set up.
        if (usedResult?.deviceInfo?.scanResultModel?.bssId == deviceInfo.scanResultModel.bssId
            && usedResult?.state == State.SUCCESS
        ) {
            RsLog.logConnection("helper 当前要连接的已经连接了")
            callback.invoke(ResultConnectSuccess(connectParam))
            return
        }
        // Any earlier connect attempt's observer and timer for this type are replaced.
        connectObservers[deviceType]?.let {
            deviceVModel.observeConnectResult(deviceType).removeObserver(it)
        }
        connectTimeouts.remove(deviceType)?.let { mainHandler.removeCallbacks(it) }
        // 0 = pending, 1 = success, 2 = failed, 3 = timed out
        var connectResult: Int = 0
        // A zero timeout (TimeoutOfInfinity) posts no timer, so the attempt waits until the device
        // reports success or failure.
        if (timeoutMillis > 0L) {
            val timeoutRunnable = Runnable {
                    // This timer is not cancelled when the connect settles. It becomes a no-op
                    // once connectResult leaves 0.
                    if (connectResult != 0) {
                        return@Runnable
                    }
                    connectResult = 3
                    connectObservers[deviceType]?.let {
                        deviceVModel.observeConnectResult(deviceType).removeObserver(it)
                    }
                    callback.invoke(
                        ResultConnectFail(
                            connectParam,
                            RsException(400035, "连接超时,超时时长 $timeoutMillis")
                        )
                    )
                }
            connectTimeouts[deviceType] = timeoutRunnable
            mainHandler.postDelayed(timeoutRunnable, timeoutMillis)
        }
        val observer =
            Observer<ConnectResult?> {
                if (it == null) {
                    return@Observer
                }
                // Results for any other DeviceInfo (compared by equality), and results after the
                // attempt has settled, are ignored. Each attempt therefore reports exactly one
                // outcome.
                if (it.deviceInfo != deviceInfo){
                    RsLog.logConnection("不是当前设备，return  ${it.deviceInfo}  $deviceInfo")
                    return@Observer
                }
                if (connectResult != 0){
                    RsLog.logConnection("connectResult !=0  ${connectResult}，return")
                    return@Observer
                }
                when (it.state) {
                    State.SUCCESS -> {
                        connectObservers[deviceType]?.let { viewModelObserver ->
                            deviceVModel.observeConnectResult(deviceType).removeObserver(viewModelObserver)
                        }
                        connectResult = 1
                        callback(ResultConnectSuccess(connectParam))
                    }
                    State.FAILED -> {
                        connectObservers[deviceType]?.let { viewModelObserver ->
                            deviceVModel.observeConnectResult(deviceType).removeObserver(viewModelObserver)
                        }
                        connectResult = 2
                        callback(ResultConnectFail(connectParam,
                            it.rsException ?: RsException(-10000, "unknown")))
                    }
                    else -> {}
                }
            }
        // The observer is stored before observeForever, since an immediate delivery of the current
        // value may try to remove it through this map.
        connectObservers[deviceType] = observer
        deviceVModel.observeConnectResult(deviceType).observeForever(observer)
        deviceVModel.connectDevice(deviceType, deviceInfo.scanResultModel)
    }
}
