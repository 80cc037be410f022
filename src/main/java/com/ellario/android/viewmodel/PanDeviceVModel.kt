/*
 * Wraps the pan device module for the UI: each operation sends a request through the lazily
 * obtained ModuleServer with invokeAsync, pairing a param built from one of the panDevice*
 * descriptors with a reply callback. The watch methods register callbacks whose results are pushed
 * into private mutable LiveData holders, and the UI observes them through read-only properties.
 * The connection result stored by watchConnectResult drives isConnected and deviceInfo, and
 * supplies the UID used by buildDeviceInfoJson. watchVerInfo writes version strings into that same
 * connection's device info, so those writes only land once a connection result has arrived. Moves
 * are offered either as futures that settle on a final move state or, through
 * startShootWithAngles, as updates on moveResult.
 */
package com.ellario.android.viewmodel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.JsonObject
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.VersionUtil
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.State
import java.io.File

class PanDeviceVModel(module: ModuleScope) : RsViewModel(module) {
    /**
     * Every assignment is logged under the shoot log, including assignments that do not change the
     * value.
     */
    var panShootFocus = false
        set(value) {
            field = value
            RsLog.logShoot("setPanShootFocus $value")
        }
    /**
     * 云台uid
     */
    var panUid = ""
        /**
         * Written only by watchVerInfo, and only with a non-empty device id, so once set it keeps
         * the last reported id; buildDeviceInfoJson falls back to it when the connection result
         * has no device id.
         */
        private set

    /**
     * Each mutable holder is created on first access and written only inside this class; the UI
     * reads it through the matching read-only property below.
     */
    private val connectResultData: RsMutableLiveData<ConnectResult> by lazy { RsMutableLiveData<ConnectResult>() }
    private val searchResultData: RsMutableLiveData<ScanResult> by lazy { RsMutableLiveData<ScanResult>() }
    private val batteryData: RsMutableLiveData<Int> by lazy { RsMutableLiveData<Int>() }
    private val moveResultData: RsMutableLiveData<PanMoveResult> by lazy { RsMutableLiveData<PanMoveResult>() }
    private val firmwareInstallData: RsMutableLiveData<FirmwareInstallResult> by lazy { RsMutableLiveData<FirmwareInstallResult>() }

    /**
     * 连接状态 LiveDate 驱动实现 UI 更新
     */
    val connectResult: RsLiveData<ConnectResult>
        get() = connectResultData

    /**
     * 搜索设备结果 LiveDate 驱动更新 UI
     */
    val searchResult: RsLiveData<ScanResult>
        get() = searchResultData

    /**
     * 云台电池电量 LiveDate 驱动更新 UI
     */
    val batteryUpdate: RsLiveData<Int>
        get() = batteryData

    /**
     * 云台移动结果 LiveDate 驱动更新 UI
     */
    val moveResult: RsLiveData<PanMoveResult>
        get() = moveResultData

    /**
     * Emits a reset when installFirmware starts, then one entry per reply, ending with an entry
     * whose isFinish is true on success or error.
     */
    val firmwareInstallResult: LiveData<FirmwareInstallResult>
        get() = firmwareInstallData

    private val moduleServer: ModuleServer by lazyModuleServer()

    /**
     * installFirmware builds a new instance for every update instead of changing one already
     * emitted; progress is reset to 0 on both final outcomes.
     */
    data class FirmwareInstallResult(
        var isFinish: Boolean = false,
        var progress: Float = 0f,
        var isSuccess: Boolean = false,
        var exception: RsException? = null
    )

    /**
     * 获取设备信息
     */
    val deviceInfo: DeviceInfo?
        get() = connectResult.value?.deviceInfo

    /**
     * 初始化云台
     */
    fun initPan() {
        // The reply is only logged, whatever it carries; nothing is published for observers.
        moduleServer.invokeAsync(
            panDeviceInit.param.toCallParam(),
            panDeviceInit.reply.toCallback { RsLog.logPan("云台初始化") }
        )
    }

    /**
     * 安装固件
     */
    fun installFirmware(firmwareFile: File) {
        // 安装前的标志
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // LiveData.setValue is only allowed on the main thread, so on the main looper the
            // reset is written at once and observers see it before any reply; from other threads
            // it goes through postWrapped instead.
            firmwareInstallData.setValue(FirmwareInstallResult(isFinish = false, progress = 0f, isSuccess = false))
        } else {
            postWrapped { firmwareInstallData.setValue(FirmwareInstallResult(isFinish = false, progress = 0f, isSuccess = false)) }
        }
        // Each reply is classified in order: an error gives a finished failure with the error's
        // code and msg, success true gives a finished success, and anything else is progress; for
        // example progress 0.4 with success false and no error emits isFinish false, progress 0.4.
        moduleServer.invokeAsync(
            panDeviceInstallFirmware.param.call(firmwareFile),
            panDeviceInstallFirmware.reply.toCallback { _, progress, success, e ->
                postWrapped {
                    if (e != null) {
                        RsLog.logPan("安装固件失败 $e")
                        firmwareInstallData.setValue(FirmwareInstallResult(isFinish = true, progress = 0f, isSuccess = false, exception = RsException(e.code, e.msg)))
                    } else if (success == true) {
                        firmwareInstallData.setValue(FirmwareInstallResult(isFinish = true, progress = 0f, isSuccess = true, exception = null))
                    } else {
                        firmwareInstallData.setValue(FirmwareInstallResult(isFinish = false, progress = progress ?: 0f, isSuccess = false, exception = null))
                    }
                }
            }
        )
    }

    /**
     * 是否已连接 pan 设备
     */
    fun isConnected(): Boolean {
        // Stays false until watchConnectResult delivers a SUCCESS result; FAILED values, including
        // those built from watch errors, read as not connected.
        return connectResult.value?.state == State.SUCCESS
    }

    /**
     * 移动云台
     */
    fun moveWithAngle(angle: AngleEntity): ListenableFuture<PanMoveResult> {
        // The future is settled only by a FINISHED result (value), a FAILED one (its exception,
        // or a generic "move fail" when it carries none) or a call error. A MOVING result only
        // runs its continueAction so the move carries on.
        return CallbackToFutureAdapter.getFuture { completer ->
            postWrapped {
                // The checks run in order, so a result that has a state is judged by that state
                // even when an error is also present; the error is used only when the result has
                // no matching state.
                moduleServer.invokeAsync(
                    panDeviceShoot.param.call(listOf(angle)),
                    panDeviceShoot.reply.toCallback { result, e ->
                        RsLog.logPan("moveWithAngles $result $e")
                        if (result?.state == PanMoveResult.State.MOVING) {
                            result?.continueAction?.invoke()
                        } else if (result?.state == PanMoveResult.State.FINISHED) {
                            completer.set(result)
                        } else if (result?.state == PanMoveResult.State.FAILED) {
                            completer.setException(result?.exception ?: Exception("move fail"))
                        } else if (e != null) {
                            completer.setException(RsException(e.code, e.msg))
                        }
                    }
                )
            }
        }
    }

    /**
     * 移动云台
     */
    fun moveWithAngles(angles: List<AngleEntity>): ListenableFuture<PanMoveResult> {
        // Settles by the same rules as moveWithAngle, but every angle goes into one shoot request,
        // so the single future reflects the outcome reported for that request rather than one per
        // angle.
        return CallbackToFutureAdapter.getFuture { completer ->
            postWrapped {
                moduleServer.invokeAsync(
                    panDeviceShoot.param.call(angles),
                    panDeviceShoot.reply.toCallback { result, e ->
                        RsLog.logPan("moveWithAnglesWithoutCallback $result $e")
                        if (result?.state == PanMoveResult.State.MOVING) {
                            result?.continueAction?.invoke()
                        } else if (result?.state == PanMoveResult.State.FINISHED) {
                            completer.set(result)
                        } else if (result?.state == PanMoveResult.State.FAILED) {
                            completer.setException(result?.exception ?: Exception("move fail"))
                        } else if (e != null) {
                            completer.setException(RsException(e.code, e.msg))
                        }
                    }
                )
            }
        }
    }

    /**
     * 云台重启
     */
    fun reboot() {
        // The reply is only logged; no state here changes on reboot.
        moduleServer.invokeAsync(
            panDeviceReboot.param.toCallParam(),
            panDeviceReboot.reply.toCallback { RsLog.logPan("设备重启 $it") }
        )
    }

    /**
     * 搜索云台
     */
    fun search() {
        // This reply is only checked for an error; found devices reach the UI through
        // searchResult, which watchSearchResult feeds.
        moduleServer.invokeAsync(
            panDeviceStartSearch.param.toCallParam(),
            panDeviceStartSearch.reply.toCallback { if (it != null) RsLog.logPan("搜索失败 $it") }
        )
    }

    // 宿主是否处于暂停采集（CaptureGlobal.isScanning）
    private var scanning = false

    fun setScanning(scanning: Boolean) {
        this.scanning = scanning
    }

    /**
     * 更新云台移动状态
     */
    fun setMoveResult(result: PanMoveResult?) {
        // On the main thread setValue delivers synchronously; any other thread, including one with
        // no looper, uses postValue, which hands the value to the main thread and keeps only the
        // latest if several are posted before it runs.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            moveResultData.setValue(result)
        } else {
            moveResultData.postValue(result)
        }
    }

    /**
     * 执行shoot命令
     * @param angles 角度数据
     * @param takeRoof 是否拍顶部
     * @param angle 顶部的角度
     * @param isForInstallInspection 是否用于安装检测的拍摄
     */
    fun startShootWithAngles(
        angles: List<AngleEntity>, takeRoof: Boolean, angle: Float, isForInstallInspection: Boolean
    ) {
        RsLog.logPan("startShootWithAngles takeRoof = $takeRoof angle = $angle  angles = $angles")
        moduleServer.invokeAsync(
            panDeviceShoot.param.call(angles),
            panDeviceShoot.reply.toCallback { result, e ->
                if (e != null) {
                    // An error becomes a FAILED result that carries the requested angles and the
                    // inspection flag, so observers of moveResult can tell which shoot failed.
                    moveResultData.postValue(
                        PanMoveResult(
                            angles,
                            null,
                            PanMoveResult.State.FAILED,
                            exception = RsException(e.code, e.msg),
                            forInstallInspection = isForInstallInspection
                        )
                    )
                    return@toCallback
                }
                // The inspection flag is copied onto each non-error reply, MOVING ones included,
                // so observers can tell install-inspection shots from ordinary ones.
                result?.forInstallInspection = isForInstallInspection
                postWrapped {
                    moveResultData.setValue(result!!)
                }
            }
        )
    }

    /**
     * 停止搜索
     */
    fun stopSearch() {
        moduleServer.invokeAsync(
            panDeviceStopSearch.param.toCallParam(),
            panDeviceStopSearch.reply.toCallback { if (it != null) RsLog.logPan("取消搜索失败 $it") }
        )
    }

    /**
     * 监听电池更新，驱动界面
     */
    fun watchBatteryUpdate() {
        moduleServer.invokeAsync(
            panDeviceWatchBatteryStatus.param.toCallParam(),
            panDeviceWatchBatteryStatus.reply.toCallback { f, exception ->
                if (exception != null || f == null) {
                    // An error or a missing value is published as -1; otherwise the fraction is
                    // scaled and truncated, so 0.736 becomes 73.
                    batteryData.postValue(-1)
                } else {
                    batteryData.postValue((f * 100).toInt())
                }
            }
        )
    }

    /**
     * 监听连接结果，驱动界面
     */
    fun watchConnectResult() {
        moduleServer.invokeAsync(
            panDeviceWatchConnectStatus.param.toCallParam(),
            panDeviceWatchConnectStatus.reply.toCallback { result, exception ->
                if (exception != null) {
                    // Watch errors are turned into a FAILED result for the PAN type, so observers
                    // always receive a ConnectResult and isConnected turns false.
                    connectResultData.postValue(
                        ConnectResult(
                            state = State.FAILED,
                            deviceType = DeviceType.PAN,
                            deviceInfo = null,
                            rsException = RsException(exception.code, exception.msg)
                        )
                    )
                } else if (result == null) {
                    // A null result with no error gets its own code, -10000, so it can be told
                    // apart from errors reported by the device module.
                    connectResultData.postValue(
                        ConnectResult(
                            state = State.FAILED,
                            deviceType = DeviceType.PAN,
                            deviceInfo = null,
                            rsException = RsException(code = -10000, msg = "connectResult is null")
                        )
                    )
                } else {
                    connectResultData.postValue(result)
                }
            }
        )
    }

    /**
     * 监听扫描结果，驱动界面
     */
    fun watchSearchResult() {
        moduleServer.invokeAsync(
            panDeviceWatchSearchStatus.param.toCallParam(),
            panDeviceWatchSearchStatus.reply.toCallback { result, exception ->
                if (exception != null) {
                    // Errors are published as a FAILED ScanResult with no device list, keeping the
                    // observer's type the same on both paths.
                    searchResultData.postValue(
                        ScanResult(
                            state = State.FAILED,
                            deviceType = DeviceType.PAN,
                            deviceInfoList = null,
                            rsException = RsException(exception.code, exception.msg)
                        )
                    )
                    return@toCallback
                }
                searchResultData.postValue(result!!)
            }
        )
    }

    /**
     * 监听设备信息，更新pan的设备信息
     */
    fun watchVerInfo() {
        moduleServer.invokeAsync(
            panDeviceWatchVerInfo.param.toCallParam(),
            panDeviceWatchVerInfo.reply.toCallback { info, exception ->
                RsLog.logDefault(
                    "watchVerInfo deviceId${info?.deviceId}" +
                            " hardwareVersion${info?.hardwareVersion}" +
                            " firmwareVersion${info?.firmwareVersion}" +
                            " btVersion${info?.btVersion}" +
                            " exception $exception"
                )
                // isNullOrEmpty is true for a null info as well, so a missing info or an empty id
                // leaves the previous panUid in place.
                if (!info?.deviceId.isNullOrEmpty()) {
                    panUid = info?.deviceId ?: ""
                }
                // deviceInfo reads the current connectResult value, so these writes go into that
                // result's scan model and are dropped when no connection result exists; a null
                // version overwrites a stored one.
                deviceInfo?.scanResultModel?.panHardwareVersion = info?.hardwareVersion
                deviceInfo?.scanResultModel?.panFirmwareVersion = info?.firmwareVersion
                deviceInfo?.scanResultModel?.panBtVersion = info?.btVersion
            }
        )
    }

    /**
     * 取消拍摄，终止当前的拍摄状态
     */
    fun cancelShoot(exception: RsException? = null) {
        // The optional exception is passed through to the cancel request as its argument; only a
        // failure of the cancel request itself is logged.
        moduleServer.invokeAsync(
            panDeviceCancelShoot.param.call(exception),
            panDeviceCancelShoot.reply.toCallback { _, e ->
                if (e != null) RsLog.logPan("取消拍摄失败 $e")
            }
        )
    }

    /**
     * 连接云台
     */
    fun connect(deviceInfo: DeviceInfo) {
        // The reply is only logged; the connection outcome reaches observers through
        // connectResult, fed by watchConnectResult.
        moduleServer.invokeAsync(
            panDeviceConnect.param.call(deviceInfo),
            panDeviceConnect.reply.toCallback { RsLog.logPan("connect $it") }
        )
    }

    /**
     * 构建设备信息
     */
    fun buildDeviceInfoJson(orientation: Int, is16k: Boolean): String {
        val model: String = Build.MODEL
        val gps: String
        // 获取经纬度，用于定位
        val manager = RsBase.application
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val uid = connectResult.value?.deviceInfo?.scanResultModel?.deviceId.let {
            // let is called without ?. so it runs for a null id too; isNullOrEmpty covers that
            // case and falls back to panUid, which can still be empty if watchVerInfo never got an
            // id.
            if (!it.isNullOrEmpty()) {
                RsLog.logDefault("watchUID connectResultUID不为空 $it")
                it
            } else {
                RsLog.logDefault("watchUID connectResultUID为空")
                RsLog.logDefault("watchUID 尝试用uid代替$panUid")
                panUid
            }
        }
        gps = if (manager != null) {
            val providers: List<String> = manager.getProviders(true)// 获取可用的 Location Providers
            // GPS is preferred over network; with neither provider enabled the name is empty and
            // the GPS field stays empty.
            val bestProvider =
                if (providers.contains(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER else if (providers.contains(
                        LocationManager.NETWORK_PROVIDER
                    )
                ) LocationManager.NETWORK_PROVIDER else ""
            // Either fine or coarse permission is enough; without one of them no location is read
            // and GPS stays empty.
            if (bestProvider != "" && (ContextCompat.checkSelfPermission(
                    RsBase.application, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    RsBase.application, Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                // Only the cached last fix is used, with no new request, so a provider that has
                // never fixed returns null and GPS stays empty.
                val location = manager.getLastKnownLocation(bestProvider)
                if (location != null) {
                    val lat = location.latitude
                    val lon = location.longitude
                    // Longitude comes first: lon 120.15 with lat 30.28 gives "120.15,30.28".
                    lon.toString() + "," + lat
                } else {
                    ""
                }
            } else {
                ""
            }
        } else {
            ""
        }
        // isGimbal and is16k are added as numbers, while Orientation is added as a string even
        // though it arrives as an Int.
        val jsonObject = JsonObject()
        jsonObject.addProperty("isGimbal", 1)
        jsonObject.addProperty("DeviceModel", model)
        jsonObject.addProperty("DeviceType", "phone")
        // The SDK level is sent, not a release name: API 33 gives "Android 33".
        jsonObject.addProperty("PhoneOS", "Android " + Build.VERSION.SDK_INT)
        jsonObject.addProperty("DeviceUID", uid)
        jsonObject.addProperty("GPS", gps)
        jsonObject.addProperty("Orientation", orientation.toString())
        jsonObject.addProperty("Version", VersionUtil.getVersionName())
        jsonObject.addProperty("is16k", if (is16k) 1 else 0)
        return jsonObject.toString()
    }

}
