/*
 * Wraps OSC camera requests to the module server in a view model. Each public method sends one
 * request through moduleServer.invokeAsync and turns the asynchronous reply into either a callback
 * value or a value on one of four live-data streams. The private mutable holders are exposed only
 * under their RsLiveData type. shoot depends on fetchDeviceInfo: it sends the shoot request only
 * after device info of at least five characters arrives, and it records that info in deviceInfo.
 * Failures and null replies are published as FAILED results or -1 rather than thrown, and
 * socket-timeout failures from shoot and the connection watch can be rewritten to code 30008.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.base.RsBase
import com.lansaren.android.device.InitResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.logMessageThird
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State
import java.net.SocketTimeoutException

/**
 * Takes the module scope only to hand it to RsViewModel.
 */
class OscDeviceVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Resolved on first use; every request in this class goes through this server.
     */
    private val moduleServer: ModuleServer by lazyModuleServer()

    private val initResultData by lazy { RsMutableLiveData<InitResult>() }
    /**
     * Exposes the holder above under its RsLiveData type; the other three public streams follow
     * the same pairing.
     */
    val initResultLiveData: RsLiveData<InitResult> by lazy { initResultData }

    private val connectResultData by lazy { RsMutableLiveData<ConnectResult>() }
    val connectResultLiveData: RsLiveData<ConnectResult> by lazy { connectResultData }

    private val batteryUpdateData by lazy { RsMutableLiveData<Int>() }
    val batteryUpdateLiveData: RsLiveData<Int> by lazy { batteryUpdateData }

    private val shootResultData by lazy { RsMutableLiveData<ShootResult>() }
    val shootResultLiveData: RsLiveData<ShootResult> by lazy { shootResultData }

    /**
     * Set only by shoot, just before the shoot request, to the info string that passed the length
     * check; it stays empty until then.
     */
    var deviceInfo: String = ""
        private set

    /**
     * 获取设备信息
     */
    fun fetchDeviceInfo(callback: (String) -> Unit) {
        // The callback gets a string in every case: a null or empty reply becomes "{}" whatever
        // the exception was, so callers must check the content rather than null.
        moduleServer.invokeAsync(oscCameraDeviceDeviceInfo.param.toCallParam(),
            oscCameraDeviceDeviceInfo.reply.toCallback { info, exception ->
                RsLog.logOsc("getOscInfo exception = $exception info = $info")
                if (info.isNullOrEmpty()) {
                    callback("{}")
                } else {
                    callback(info)
                }
            })
    }

    /**
     * 初始化设备
     */
    fun initDevice() {
        moduleServer.invokeAsync(oscCameraDeviceInit.param.toCallParam(),
            oscCameraDeviceInit.reply.toCallback { result, exception ->
                if (exception == null) {
                    initResultData.postValue(result!!)
                } else {
                    // Any exception is turned into a FAILED InitResult with an empty msg, so
                    // observers see failure on the same stream as normal results.
                    initResultData.postValue(
                        InitResult(
                            msg = "",
                            stage = InitResult.Stage.FAILED,
                            exception = RsException(exception.code, exception.msg)
                        )
                    )
                }
            })
    }

    /**
     * 开始拍摄
     */
    fun shoot(
        projectId: String,
        scanId: String,
        light: Double,
        clearCameraPhotoEnable: Boolean
    ) {
        fetchDeviceInfo {
            // Rejects short info, including the "{}" fallback from fetchDeviceInfo (length 2),
            // with code -10002, and sends no shoot request.
            if (it.length < 5) {
                shootResultData.value = ShootResult(
                    ShootResult.Stage.FAILED,
                    exception = RsException(
                        -10002,
                        "设备信息异常，请检查设备连接"
                    )
                )
                // Leaves only this lambda, so deviceInfo keeps its earlier value.
                return@fetchDeviceInfo
            }
            deviceInfo = it
            logMessageThird("开始拍摄，记录deviceInfo $deviceInfo")
            // Sent only after the info check passes; the four arguments go straight into the shoot
            // parameters.
            moduleServer.invokeAsync(
                oscCameraDeviceShoot.param.call(
                    projectId,
                    scanId,
                    light,
                    clearCameraPhotoEnable
                ),
                oscCameraDeviceShoot.reply.toCallback { result, exception ->
                    RsLog.logDevice("oscShootResult $result $exception")
                    // Errors on the call itself become FAILED with the same code and msg.
                    if (exception != null) {
                        shootResultData.value = ShootResult(
                            ShootResult.Stage.FAILED,
                            exception = RsException(exception.code, exception.msg)
                        )
                    } else {
                        // Only a FAILED result that carries an exception is rebuilt; every other
                        // result, including FAILED without an exception, is forwarded unchanged.
                        if (result?.stage == ShootResult.Stage.FAILED && result?.exception != null) {
                            var realException = result.exception
                            // For example, a timeout while mobile data is active and Wi-Fi is
                            // connected becomes code 30008 with the original msg, or "-" if the
                            // msg was null. If either check is false, the original exception is
                            // kept.
                            if (result.exception?.throwable is SocketTimeoutException) {
                                // 超时且两项网络检查都成立时，改用 30008 错误码
                                val base = RsBase.instance
                                val mobileOpen =
                                    NetWorkUtil.isMobileNetworkActive(base.getApplication())
                                val isIdeaDevice =
                                    NetWorkUtil.isWifiConnected(base.getApplication())

                                if (mobileOpen && isIdeaDevice) {
                                    realException = RsException(
                                        30008,
                                        result.exception?.msg ?: "-"
                                    )
                                }
                            }
                            // Published as a fresh FAILED result carrying either the original or
                            // the rewritten exception.
                            shootResultData.value = ShootResult(
                                ShootResult.Stage.FAILED,
                                exception = realException
                            )
                        } else {
                            shootResultData.value = result!!
                        }
                    }
                })
        }
    }

    /**
     * 监听相机电池电量变更
     */
    fun watchBatteryUpdate() {
        // A successful batteryStatus is taken as a fraction. An exception and a null reply both
        // become -1, so observers need only one sentinel check.
        moduleServer.invokeAsync(
            oscCameraDeviceWatchBatteryStatus.param.toCallParam(),
            oscCameraDeviceWatchBatteryStatus.reply
                .toCallback { batteryStatus, exception ->
                    if (exception != null) {
                        batteryUpdateData.value = -1
                    } else if (batteryStatus == null) {
                        batteryUpdateData.value = -1
                    } else {
                        // Scaled and truncated by toInt: 0.85 gives 85, and 0.999 gives 99.
                        batteryUpdateData.value = (batteryStatus * 100).toInt()
                    }
                })
    }

    /**
     * 监听相机连接状态变更
     */
    fun watchConnectResult() {
        moduleServer.invokeAsync(
            oscCameraDeviceWatchConnectStatus.param.toCallParam(),
            oscCameraDeviceWatchConnectStatus.reply
                .toCallback { connectResult, exception ->
                    if (exception != null) {
                        // Reply errors become FAILED with no device info; the positional third
                        // argument is passed as null.
                        connectResultData.value = ConnectResult(
                            state = State.FAILED,
                            deviceType = DeviceType.OSCCAMERA,
                            null,
                            rsException = RsException(exception.code, exception.msg)
                        )
                    } else {
                        if (connectResult == null) {
                            // A null reply is still published, as FAILED with code -10000, so
                            // observers are not left waiting.
                            connectResultData.value = ConnectResult(
                                state = State.FAILED,
                                deviceType = DeviceType.OSCCAMERA,
                                null,
                                rsException = RsException(-10000, "connectResult is null")
                            )
                        } else {
                            RsLog.logDefault("watchConnectResult $connectResult")
                            var realException = connectResult.exception
                            // Uses the same timeout rewrite as shoot: 30008 only when mobile data
                            // is active and Wi-Fi is connected.
                            if (connectResult.exception?.throwable is SocketTimeoutException) {
                                // 超时且两项网络检查都成立时，改用 30008 错误码
                                val base = RsBase.instance
                                val mobileOpen =
                                    NetWorkUtil.isMobileNetworkActive(base.getApplication())
                                val isIdeaDevice =
                                    NetWorkUtil.isWifiConnected(base.getApplication())

                                if (mobileOpen && isIdeaDevice) {
                                    realException = RsException(
                                        30008,
                                        connectResult.exception?.msg ?: "-"
                                    )
                                }
                            }

                            // The state follows connected alone, so a connected reply that carries
                            // an exception still reports SUCCESS with that exception attached. The
                            // scan model is named from the shoot device id, or from an empty
                            // string when that id is missing.
                            connectResultData.value = ConnectResult(
                                state = if (connectResult.connected) State.SUCCESS else State.FAILED,
                                deviceType = DeviceType.OSCCAMERA,
                                deviceInfo = DeviceInfo(
                                    connected = connectResult.connected,
                                    deviceType = DeviceType.OSCCAMERA,
                                    scanResultModel = ScanResultModel.ofName(
                                        connectResult.shootDeviceInfo?.deviceId ?: ""
                                    )
                                ),
                                rsException = realException
                            )
                        }
                    }
                })
    }
}
