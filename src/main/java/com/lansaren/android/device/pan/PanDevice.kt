/*
 * Drives a pan head over Bluetooth: incoming device bytes go to an RsPanController, whose
 * callbacks are turned into calls on the registered battery, version, move and firmware callbacks,
 * while connect and scan results are relayed from DeviceVModel's LiveData. PanDevice is its own
 * LifecycleOwner, so observers added in connect and search receive values only after resume sets
 * the registry to RESUMED, and destroy sets DESTROYED. A rotation run starts in startPan, which
 * stores the angle list and a continue action; the controller's per-index results are looked up in
 * that list, and cancel clears it. Two timers query battery and restart scanning; pause stops both
 * and resume restarts them.
 */
package com.lansaren.android.device.pan

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.lansaren.android.base.RsBase
import com.lansaren.android.ble.BleDeviceModel
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.pan.callback.BatteryUpdateCallback
import com.lansaren.android.device.pan.callback.ConnectCallback
import com.lansaren.android.device.pan.callback.MoveCallback
import com.lansaren.android.device.pan.callback.SearchCallback
import com.lansaren.android.device.pan.callback.UpdateCallback
import com.lansaren.android.device.pan.callback.VerInfoUpdateCallback
import com.lansaren.android.device.pan.rs.ControlModel
import com.lansaren.android.device.pan.rs.RsPanController
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.runDelayed
import com.lansaren.android.utils.Timer
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.bluetooth.BluetoothCallback
import com.lansaren.module_device_manage.bluetooth.BluetoothCallbackCenter
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.PanVerInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.State
import org.json.JSONException
import java.io.File

class PanDevice : LifecycleOwner, BluetoothCallback {

    companion object {
        @Volatile
        var batteryUpdateEnable = true
    }

    /**
     * Created on first access (setBatteryUpdateCallback, resume or pause). On each callback it
     * sends a battery query, or only logs while a run has disabled queries.
     */
    private val batteryUpdateTimer: Timer by lazy {
        return@lazy Timer(30 * 1000)
            .apply {
                setCallback {
                    if (batteryUpdateEnable) {
                        rsController.sendBatteryQuery()
                    } else {
                        RsLog.logDefault("禁用电量查询")
                    }
                }
            }
    }
    /**
     * Started by startSearch, or by resume while keepSearching is set; each callback stops and
     * then starts the PAN scan again.
     */
    private val scanTimer by lazy {
        return@lazy Timer(5000)
            .apply {
                setCallback {
                    DeviceVModel.stopScan(DeviceType.PAN)
                    DeviceVModel.startScan(DeviceType.PAN)
                }
            }
    }
    /**
     * Built on first use. Its callback reads angles, continueAction and the callback fields of
     * this object, so startPan sets them before the group is executed.
     */
    private val rsController: RsPanController by lazy {
        return@lazy RsPanController().apply {
            callBack = object : RsPanController.CallBack {

                override fun onRotationStarted() {
                    moveCallback?.onComplete()
                }

                override fun onVersionInfo(versionCode: PanVerInfo?) {
                    RsLog.logPan("watchUID setDeviceId deviceId = ${versionCode?.deviceId}")
                    // A null version info still reaches the callback, as a PanVerInfo of four
                    // empty strings.
                    verInfoUpdateCallback?.onVerInfoUpdate(versionCode?:PanVerInfo("","","",""))
                }

                override fun onBatteryLevel(level: Float) {
                    RsLog.logPan("onPowerUpdate level = $level")
                    batteryUpdateCallback?.onBatteryUpdate(level)
                }

                override fun onRotationTimeout(index: Int, e: Exception) {
                    // The timeout is stored on the matching AngleEntity; with no active run or an
                    // index past the list, nothing changes.
                    angles?.elementAtOrNull(index)?.appearedException = e
                }

                override fun onFirmwareResult(isSuccess: Boolean?, ex: RsException?) {
                    updateCallback?.onFinished(isSuccess?:false, ex)
                }

                override fun onRotationResult(isSuccess: Boolean, index: Int, error: String?) {
                    RsLog.logPan("finishOnce isSuccess = $isSuccess index = $index type = $error")
                    if (isSuccess) {
                        // With no active run (angles null, as after cancel), a success result is
                        // dropped.
                        val targetAngles = angles?: return
                        if (index >= targetAngles.size) {
                            RsLog.logPan("finishOnce index=$index but mAngles.size=${targetAngles.size}, return")
                            return
                        } else {
                            val angle = targetAngles[index]
                            // The run advances only when the callee invokes continueAction, which
                            // sends the next rotation. Example: with 3 angles, index 1 passes
                            // targetAngles[1] together with the whole list.
                            moveCallback?.onTargetReached(targetAngles, angle, continueAction)
                        }
                    } else {
                        // Errors are reported only while a run is active. The error text from the
                        // controller picks the code: one string gives 400016, another 400017,
                        // anything else -10000, all with the same shot-failure message.
                        angles?.run {
                            if (error == "超时") {
                                moveCallback?.onError(RsException(400016, RsBase.application.getString(R.string.pan_camera_shot_fail)))
                            } else if (error == "uuid错误") {
                                moveCallback?.onError(RsException(400017, RsBase.application.getString(R.string.pan_camera_shot_fail)))
                            } else {
                                moveCallback?.onError(RsException(-10000, RsBase.application.getString(R.string.pan_camera_shot_fail)))
                            }
                        }
                        // A failed step ends the battery pause, so the next timer callback sends a
                        // query again.
                        batteryUpdateEnable = true
                    }
                }

                override fun onFirmwareProgress(progress: Float) {
                    updateCallback?.onProgress(progress)
                }

                override fun onRotationFinished(isSuccess: Boolean) {
                    RsLog.logPan("finishAll isSuccess = $isSuccess")
                    if (isSuccess) {
                        // On success the whole list goes to onAnglesUpdated; angles stays set
                        // until cancel or the next startPan.
                        angles?.let { targetAngles ->
                            moveCallback?.onAnglesUpdated(targetAngles)
                        }
                    } else {
                        angles?.apply {
                            moveCallback?.onError(RsException(-10000, RsBase.application.getString(R.string.pan_camera_shot_fail)))
                        }
                    }
                    batteryUpdateEnable = true
                }
            }
        }
    }
    private var batteryUpdateCallback: BatteryUpdateCallback? = null
    private var connectCallback: ConnectCallback? = null
    private var moveCallback: MoveCallback? = null
    private var verInfoUpdateCallback: VerInfoUpdateCallback? = null



    /**
     * Starts at INITIALIZED, so LiveData observers bound to this owner get nothing until resume;
     * DESTROYED from destroy removes them.
     */
    private val lifecycleRegistry: LifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }
    private var updateCallback: UpdateCallback? = null
    /**
     * Set by startPan and cleared by cancel; passed with every reached target.
     */
    private var continueAction: (() -> Unit)? = null
    private var angles: List<AngleEntity>? = null
    /**
     * Tells resume whether to restart scanTimer; startSearch sets it and stopSearch clears it.
     */
    private var keepSearching = false
    private var connectObserver: Observer<ConnectResult?>? = null
    private var searchLiveData: LiveData<ScanResult?>? = null
    private var searchObserver: Observer<ScanResult?>? = null

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    fun setBatteryUpdateCallback(callback: BatteryUpdateCallback) {
        batteryUpdateCallback = callback
        // Starting the timer here begins polling as soon as a listener is set, even before resume.
        batteryUpdateTimer.start()
    }

    fun connect(callback: ConnectCallback) {
        this.connectCallback = callback
        DeviceVModel.apply {
            // No selected device, or one of another type, fails at once with 400002; the observer
            // below is still attached in both cases.
            if (inUsedDevice.value == null) {
                connectCallback?.onConnectResult(
                    ConnectResult(
                        State.FAILED,
                        DeviceType.PAN,
                        null,
                        RsException(
                            400002,
                            RsBase.application.getString(R.string.pan_camera_unselect_fail)
                        )
                    )
                )
            } else {
                val connectResult = inUsedDevice.value!!
                if (connectResult.deviceType != DeviceType.PAN) {
                    connectCallback?.onConnectResult(
                        ConnectResult(
                            State.FAILED,
                            DeviceType.PAN,
                            null,
                            RsException(
                                400002,
                                RsBase.application.getString(R.string.pan_camera_unselect_fail)
                            )
                        )
                    )
                }
            }
            // The previous observer is replaced, so one stays bound to this owner; the new one
            // gets the current result at once.
            val connectResult = observeConnectResult(deviceType = DeviceType.PAN)
            connectObserver?.let { connectResult.removeObserver(it) }
            // Null results are skipped.
            val observer = Observer<ConnectResult?> { result ->
                onConnectResult(result ?: return@Observer)
            }
            connectObserver = observer
            connectResult.observe(this@PanDevice, observer)
        }
    }

    /**
     * Every non-null result reaches the caller; only SUCCESS triggers the device setup below.
     */
    private fun onConnectResult(result: ConnectResult) {
        RsLog.logPan("connectResult $result")
        connectCallback?.onConnectResult(result)
        if (result.state == State.SUCCESS) {
            // After the version query, the stored speeds are sent 500 ms apart: motor 0 with
            // downMotorSpeed, then 500 ms later motor 1 with upMotorSpeed. With
            // CaptureGlobal.panMotorSpeed null, no speed is sent.
            rsController.sendVersionQuery()
            // 设置电机速度
            CaptureGlobal.panMotorSpeed?.run {
                runDelayed(500) {
                    rsController.sendSpeedControl(0, downMotorSpeed)
                    runDelayed(500) {
                        rsController.sendSpeedControl(1, upMotorSpeed)
                    }
                }
            }
        }
    }

    fun search(callback: SearchCallback) {
        // The previous observer is removed, so each result is delivered once; the scan results'
        // LiveData may have been replaced (DeviceVModel.clearScanResult), so it is read again.
        searchObserver?.let { searchLiveData?.removeObserver(it) }
        val liveData = DeviceVModel.observeScanResult(DeviceType.PAN)
        val observer = Observer<ScanResult?> { result ->
            onSearchResult(callback, result ?: return@Observer)
        }
        searchLiveData = liveData
        searchObserver = observer
        liveData.observe(this, observer)
    }

    private fun onSearchResult(callback: SearchCallback, result: ScanResult) {
        RsLog.logPan("searchResult $result")
        callback.onScanResult(result)
    }

    fun setVerInfoUpdateCallback(callback: VerInfoUpdateCallback) {
        this.verInfoUpdateCallback = callback
    }

    /**
     * The bytes go to the controller, which may call back into the callback built above. Only
     * JSONException is caught and logged; other exceptions are not caught here.
     */
    override fun onDeviceMessage(bleModel: BleDeviceModel, msg: String, ins: ByteArray?) {
        try {
            rsController.parseReceivedData(ins)
        } catch (e: JSONException) {
            RsLog.logPan("packetReceived error ${e.message}")
        }
    }

    /**
     * Stops and resets the controller, then reports the given exception, or 400010 with the cancel
     * message when e is null. Clearing angles afterwards makes late controller results find no run
     * and be ignored.
     */
    fun cancel(e: RsException?) {
        RsLog.logPan("cancel e = $e")
        rsController.stopRotation()
        rsController.reset()
        if (e != null) {
            moveCallback?.onError(e)
        } else {
            moveCallback?.onError(RsException(400010, RsBase.application.getString(R.string.pan_camera_shot_cancel)))
        }
        angles = null
        continueAction = null
        batteryUpdateEnable = true
    }

    fun selectDevice(deviceInfo: DeviceInfo) {
        DeviceVModel.connect(DeviceType.PAN, deviceInfo.scanResultModel)
    }

    /**
     * Progress and the result come back through onFirmwareProgress and onFirmwareResult; a null
     * isSuccess is reported as false.
     */
    fun updateFirmware(file: File, updateCallback: UpdateCallback?) {
        this.updateCallback = updateCallback
        rsController.setFirmwareFile(file)
    }

    /**
     * True only when DeviceVModel's current device is a PAN in state SUCCESS.
     */
    fun isConnected(): Boolean {
       val result = DeviceVModel.inUsedDevice.value
        return result != null
                && result.deviceType == DeviceType.PAN
                && result.state == State.SUCCESS
    }

    fun destroy() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * Device messages are not parsed while unregistered; the lifecycle state is left as it is, so
     * LiveData observers stay active.
     */
    fun pause() {
        RsLog.logPan("pause")
        BluetoothCallbackCenter.unregisterCallback(this)
        batteryUpdateTimer.stop()
        scanTimer.stop()
    }

    fun resume() {
        RsLog.logPan("resume")
        // Registering routes BLE messages to onDeviceMessage again; scanning resumes only if
        // startSearch was called with no later stopSearch.
        BluetoothCallbackCenter.registerCallback(this)
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        batteryUpdateTimer.start()
        if (keepSearching) scanTimer.start()
    }

    fun stopPan() {
        // Sends a reboot request; angles, continueAction and the battery flag here are left
        // unchanged.
        rsController.sendRebootRequest()
    }

    fun startPan(angles: List<AngleEntity>, callback: MoveCallback) {
        RsLog.logPan("startPan ${angles.size}")
        // Stored before the connection check, so the not-connected error and later results go to
        // this callback.
        moveCallback = callback
        if (!isConnected()) {
            callback.onError(RsException(400002, RsBase.application.getString(R.string.pan_not_connect_device)))
            return
        }
        continueAction = {
            RsLog.logPan("mContinueAction ---------")
            rsController.sendNextRotation()
        }

        this.angles = angles
        rsController.reset()
        // One ControlModel per AngleEntity in the same order, so an index the controller reports
        // is a position in angles.
        val controlList = ArrayList<ControlModel>(angles.size)
        for (angle in angles) {
            controlList.add(ControlModel(angle))
        }
        // Battery queries pause for the run until a failed step, the finish or cancel sets the
        // flag back.
        batteryUpdateEnable = false
         rsController.executeRotationGroup(controlList)
    }


    /**
     * Stopping the scan and the timer first makes the cycle start over; the scan itself is started
     * again from the timer's callback.
     */
    fun startSearch() {
        keepSearching = true
        DeviceVModel.stopScan(DeviceType.PAN)
        scanTimer.stop()
        scanTimer.start()
    }

    fun stopSearch() {
        keepSearching = false
        DeviceVModel.stopScan(DeviceType.PAN)
        scanTimer.stop()
    }

}
