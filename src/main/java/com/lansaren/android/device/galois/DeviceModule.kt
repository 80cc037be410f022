/*
 * Exposes a Galois scanning device to the module system: each method tagged with @Method forwards
 * a request to the GaloisDevice built by initDevice and turns its callbacks into ModuleCallback
 * replies, with a ModuleException on failure. initDevice must run first; until then, and again
 * after onDestroy, most methods reply with code -10002 and do nothing else. The galoisDevice field
 * is shared by every method, and the two watch flags let onPause and onResume stop and restart the
 * connection and battery watchers. Most methods reply asynchronously, but the prepare-status poll,
 * purgeScansBeforeDay and the log-file methods block the calling thread.
 */
package com.lansaren.android.device.galois

import androidx.annotation.WorkerThread
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.logMessageSecond
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.device.GaloisBasePrepareStatus
import com.lansaren.android.device.GaloisColorDepthCapStatus
import com.lansaren.android.device.GaloisDeviceBaseInfo
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.device.ShootResult
import com.lansaren.android.device.galois.callback.BatteryUpdateCallback
import com.lansaren.android.device.galois.callback.ConnectCallback
import com.lansaren.android.device.galois.callback.DownloadTarCallback
import com.lansaren.android.device.galois.callback.InfoCallback
import com.lansaren.android.device.galois.callback.ShootCallback
import com.lansaren.android.device.galois.callback.ShootCancelCallback
import com.lansaren.android.device.galois.model.DeviceInfoModel
import com.lansaren.android.device.galois.model.GaloisScanCmosInfo
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter
import java.io.File

@com.lansaren.android.module.annotation.Module(name = "GaloisDevice")
open class DeviceModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    /**
     * Null until initDevice succeeds and set back to null in onDestroy; every forwarding method
     * checks it first.
     */
    var galoisDevice: GaloisDevice? = null
    /**
     * Records that connection watching was requested, so onResume can restart it after onPause has
     * stopped it.
     */
    var watchConnect = false
    /**
     * Battery counterpart of watchConnect; it is set only after the device check passes, so a
     * failed request leaves it false.
     */
    private var watchBattery = false

    @Method("initDevice")
    fun init(
        workDir: File,
        localizeEnabled: Boolean,
        callback: ModuleCallback?
    ) {
        // Logs the directory's full path, its name and the localization flag, to help trace which
        // work directory each device instance was built with.
        logMessageSecond("initDevice ${workDir.absolutePath} ${workDir.name} $localizeEnabled")
        // The directory is checked before a device is built, so a missing directory leaves any
        // earlier galoisDevice in place and reports -10001.
        if (!workDir.exists()) {
            callback?.onReply(
                ModuleException(
                    code = -10001,
                    msg = "galois 工作目录不存在"
                )
            )
            return
        }

        // A second initDevice call replaces the previous device without clearing its callbacks;
        // only onDestroy calls clearCallbacks.
        galoisDevice = GaloisDevice(moduleScope.context, workDir, localizeEnabled)
        // Success is reported as soon as the object exists; no contact with the hardware happens
        // here.
        callback?.onReply(null)
    }

    @Method("getScanCmosInfo")
    fun getScanCmosInfo(callback: ModuleCallback?) {
        // The elvis chain makes the early return yield Unit whether or not a callback was given,
        // so a missing device never falls through. This variant also passes 0 as the reply
        // payload.
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            ), 0
        ) ?: Unit

        // The safe call is kept after the check because galoisDevice is a mutable var that
        // onDestroy can clear between the two reads.
        galoisDevice?.getGaloisScanCmosInfo(object : InfoCallback<GaloisScanCmosInfo> {
            override fun onResult(info: GaloisScanCmosInfo?, e: RsException?) {
                // An error reply carries an empty string payload; a success reply carries the info
                // object rendered with toString rather than the object itself.
                if (e != null) {
                    callback?.onReply(
                        ModuleException(
                            code = e.code,
                            msg = e.msg
                        ), ""
                    )
                } else {
                    callback?.onReply(null, info.toString())
                }
            }
        })
    }

    @Method("setCountry")
    fun setCountry(countryCode: String, callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // The result string is passed through unchanged; setCountry, country and the Wi-Fi AP
        // methods below all share this reply shape.
        galoisDevice?.setCountry(countryCode, object : InfoCallback<String> {
            override fun onResult(info: String?, e: RsException?) {
                if (e != null) {
                    callback?.onReply(
                        ModuleException(
                            code = e.code,
                            msg = e.msg
                        )
                    )
                } else {
                    callback?.onReply(null, info)
                }
            }
        })
    }
    @Method("country")
    fun country(callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // Reads the current country back through the same InfoCallback contract that setCountry
        // uses.
        galoisDevice?.country(object : InfoCallback<String> {
            override fun onResult(info: String?, e: RsException?) {
                if (e != null) {
                    callback?.onReply(
                        ModuleException(
                            code = e.code,
                            msg = e.msg
                        )
                    )
                } else {
                    callback?.onReply(null, info)
                }
            }
        })
    }
    @Method("wifiApMode")
    fun wifiApMode(callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // Reads the current access-point mode; the value is passed on as a String without being
        // parsed here.
        galoisDevice?.wifiApMode(object : InfoCallback<String> {
            override fun onResult(info: String?, e: RsException?) {
                if (e != null) {
                    callback?.onReply(
                        ModuleException(
                            code = e.code,
                            msg = e.msg
                        )
                    )
                } else {
                    callback?.onReply(null, info)
                }
            }
        })
    }
    @Method("setWifiApMode")
    fun setWifiApMode(apModeCode: String, callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // The mode code is forwarded as given, with no check on its value in this module.
        galoisDevice?.setWifiApMode(apModeCode, object : InfoCallback<String> {
            override fun onResult(info: String?, e: RsException?) {
                if (e != null) {
                    callback?.onReply(
                        ModuleException(
                            code = e.code,
                            msg = e.msg
                        )
                    )
                } else {
                    callback?.onReply(null, info)
                }
            }
        })
    }
    @Method("wifiApChannel")
    fun wifiApChannel(callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // Reads the current access-point channel as a String.
        galoisDevice?.wifiApChannel(object : InfoCallback<String> {
            override fun onResult(info: String?, e: RsException?) {
                if (e != null) {
                    callback?.onReply(
                        ModuleException(
                            code = e.code,
                            msg = e.msg
                        )
                    )
                } else {
                    callback?.onReply(null, info)
                }
            }
        })
    }
    @Method("setWifiApChannel")
    fun setWifiApChannel(apChannel: String, callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // The channel string is forwarded as given, with no range check in this module.
        galoisDevice?.setWifiApChannel(apChannel, object : InfoCallback<String> {
            override fun onResult(info: String?, e: RsException?) {
                if (e != null) {
                    callback?.onReply(
                        ModuleException(
                            code = e.code,
                            msg = e.msg
                        )
                    )
                } else {
                    callback?.onReply(null, info)
                }
            }
        })
    }
    @Method("shoot")
    open fun startShoot(
        projectId: String,
        scanId: String,
        shotConfig: GaloisShotConfig,
        callback: ModuleCallback?
    ) {
        // No STARTED reply is sent when the device is missing; the caller gets only the -10002
        // error.
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // Reports STARTED at progress 0 before the device call, so the caller sees a stage even if
        // startShoot fails at once. The full sequence is STARTED 0, then SHOOTING or DOWNLOADING
        // with device progress, SHOOTING_FINISH 95, and DONE 100, or FAILED -1 at any point.
        callback?.onReply(
            null, ShootResult(
                stage = ShootResult.Stage.STARTED,
                shotConfig = shotConfig,
                progress = 0,
                workDir = null,
                scanId = scanId
            )
        )
        galoisDevice?.startShoot(projectId, scanId, shotConfig, object : ShootCallback {
            override fun onShootSuccess(workDir: File, scanId: String) {
                // Fixed at 95 rather than taken from the device, leaving the last 5 for the
                // preview stage that onPreviewReady reports as 100.
                callback?.onReply(
                    null, ShootResult(
                        stage = ShootResult.Stage.SHOOTING_FINISH,
                        shotConfig = shotConfig,
                        progress = 95,
                        workDir = workDir,
                        scanId = scanId
                    )
                )
            }

            override fun onShootProgress(
                progress: Int,
                progressType: ShootCallback.ProgressType
            ) {
                callback?.onReply(
                    null, ShootResult(
                        stage = when (progressType) {
                            // Preview-file transfer progress is reported to the caller as the
                            // DOWNLOADING stage and capture progress as SHOOTING.
                            ShootCallback.ProgressType.PREVIEW_FILE -> ShootResult.Stage.DOWNLOADING
                            ShootCallback.ProgressType.SHOOTING -> ShootResult.Stage.SHOOTING
                        },
                        shotConfig = shotConfig,
                        progress = progress,
                        workDir = galoisDevice?.workDir,
                        scanId = scanId
                    )
                )
            }

            override fun onShootError(exception: RsException) {
                // Failure is reported twice: as the ModuleException error and inside a FAILED
                // result carrying the same exception, a null shotConfig and progress -1.
                callback?.onReply(
                    ModuleException(
                        code = exception.code,
                        msg = exception.msg,
                        throwable = exception.throwable
                    ), ShootResult(
                        stage = ShootResult.Stage.FAILED,
                        shotConfig = null,
                        progress = -1,
                        workDir = galoisDevice?.workDir,
                        scanId = scanId,
                        exception = exception
                    )
                )
            }

            override fun onPreviewReady(workDir: File, scanId: String, streamPlyStatus: Int?) {
                // DONE at progress 100 is the final success reply; streamPlyStatus is forwarded as
                // received and may be null.
                callback?.onReply(
                    null, ShootResult(
                        stage = ShootResult.Stage.DONE,
                        shotConfig = shotConfig,
                        progress = 100,
                        workDir = workDir,
                        scanId = scanId,
                        streamPlyStatus = streamPlyStatus,
                    )
                )
            }
        })
    }

    @Method("cancelShoot")
    open fun cancelShoot(scanId: String, callback: ModuleCallback?) {
        // Only the missing-device case produces a ModuleException; cancel failures from the device
        // come back as normal replies.
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        galoisDevice?.cancelShoot(scanId,
            object : ShootCancelCallback {
                override fun onCancelError(exception: RsException) {
                    // The error slot is null even on failure; callers must read
                    // CancelShootResult.exception to tell a failed cancel from a successful one.
                    callback?.onReply(
                        null,
                        CancelShootResult(
                            scanId = scanId,
                            exception = exception,
                        )
                    )
                }

                override fun onSuccess() {
                    // Success is signalled by a null exception in the result.
                    callback?.onReply(
                        null,
                        CancelShootResult(
                            scanId = scanId,
                            exception = null,
                        )
                    )

                }
            }
        )
    }

    @Method("watchPrepareStatus")
    fun getGaloisPrepareStatus(callback: ModuleCallback?) {
        // Runs its whole poll on the calling thread, since getReadyWithAttempt sleeps between
        // attempts.
        RsLog.logGalois("开始监听准备状态")
        runLoggedSafely {
            try {
                var ready = false
                // Each call to getReadyWithAttempt returns at most one status, and every returned
                // status is sent to the caller. A status with an exception but ready false is
                // still reported, and then polling starts again, so only a ready status or a
                // thrown exception ends the loop.
                do {
                    // With 60 attempts spaced by 1000 ms, one call waits up to roughly a minute
                    // for a usable status before it throws.
                    getReadyWithAttempt(maxAttempts = 60).also { status ->
                        RsLog.logGalois("监听准备状态返回 $status")
                        callback?.onReply(null, status)
                        ready = status.ready
                    }
                } while (!ready)
            } catch (e: Throwable) {
                RsLog.logGalois("getGaloisPrepareStatus Fail $e")
                // After a failure the reported ready flag is whether the phone is on the Galois
                // Wi-Fi, not the device state; on that network the caller still gets ready true
                // together with the exception.
                val wifiReady = NetWorkUtil.isConnectedToGaloisWifi(RsBase.instance.getApplication()).also {
                    if (!it) {
                        RsLog.logGalois("getGaloisPrepareStatus not galois wifi, set ready to false")
                    }
                }
                // An RsException from the device layer is passed through as is; any other
                // throwable, such as the exception getReadyWithAttempt throws when attempts run
                // out or the device is null, is wrapped with code -10000.
                if (e is RsException) {
                    callback?.onReply(
                        null,
                        GaloisBasePrepareStatus(
                            version = "",
                            ready = wifiReady,
                            status = "",
                            devices = emptyList(),
                            exception = e
                        )
                    )
                    // Ends the lambda early so the generic-exception branch is not also sent.
                    return@runLoggedSafely
                } else {
                    // The message falls back to "--" when the throwable carries none, so the
                    // wrapped exception always has a text.
                    callback?.onReply(
                        null,
                        GaloisBasePrepareStatus(
                            version = "",
                            ready = wifiReady,
                            status = "",
                            devices = emptyList(),
                            exception = RsException(
                                code = -10000,
                                msg = e.message ?: "--"
                            )
                        )
                    )
                }
            }
        }
    }

    @WorkerThread
    fun getReadyWithAttempt(maxAttempts: Int): GaloisBasePrepareStatus {
        var attempt = 1
        // 请求失败时保留上一次的状态
        var status: GaloisBasePrepareStatus? = null
        while (attempt <= maxAttempts) {
            RsLog.logGalois("getReadyWithAttempt $attempt")
            // The device is read again on every attempt, so clearing it during the wait ends the
            // poll with an exception on the next attempt.
            val device = galoisDevice ?: run {
                RsLog.logGalois("getReadyAttempt Exception galois 设备为空")
                throw Exception("getReadyAttempt Exception galois 设备为空")
            }

            try {
                // Blocking request; any throwable it raises is logged and swallowed so that the
                // loop can keep retrying.
                val galoisPrepareStatus = device.getGaloisPrepareStatusSync()
                status = GaloisBasePrepareStatus(
                    version = galoisPrepareStatus.version,
                    ready = galoisPrepareStatus.ready,
                    status = galoisPrepareStatus.status,
                    devices = galoisPrepareStatus.devices?.map {
                        GaloisDeviceBaseInfo(
                            vendor = it.vendor,
                            model = it.model,
                            sn = it.sn
                        )
                    },
                    exception = galoisPrepareStatus.error?.run {
                        // A device-side error becomes an RsException with code -10000 and a
                        // message of the form text[code], built from the error's string and code
                        // fields.
                        RsException(
                            code = -10000,
                            msg = "${this.string}[${this.code}]"
                        )
                    }
                )
            } catch (e: Throwable) {
                RsLog.logGalois("getReadyWithAttempt fail ${e.message}")
            }
            RsLog.logGalois("getReadyWithAttempt status = ${status?.status} error = ${status?.exception}")

            // Checks run in a fixed order. "Frame Invalid" returns at once with code 400030,
            // keeping any existing message or else using the status text; "Busy" counts as ready;
            // any other exception returns; a ready status returns; anything else sleeps and
            // retries.
            if (status != null && status.status == "Frame Invalid") {
                status.exception = RsException(
                    code = 400030,
                    msg = status.exception?.msg ?: "Frame Invalid"
                )
                return status
            }
            // A busy device is reported as ready, so the watch loop in getGaloisPrepareStatus
            // stops on it.
            if (status != null && status.status == "Busy") {
                status.ready = true
                return status
            }
            if (status != null && status.exception != null) {
                return status
            }
            if (status != null && status.ready) {
                return status
            }
            // Example: attempt 1 throws and status stays null; attempt 2 returns ready false with
            // no error and sleeps; attempt 3 returns ready true, which is returned after about 2
            // seconds.
            Thread.sleep(1000) // 等待1000ms
            attempt++
        }
        // Reached only after maxAttempts statuses that were neither ready, busy, invalid nor in
        // error; with maxAttempts 0 or less it throws at once.
        throw Exception("getReadyAttempt did not return true after $maxAttempts attempts") // 如果超过maxAttempts次都没有返回true，抛出异常
    }

    @Method("getSystemInfo")
    fun getSystemInfo(
        callback: ModuleCallback?
    ) {
        // This variant replies with an explicit null payload alongside the error.
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            ), null
        ) ?: Unit
        galoisDevice?.getSystemInfo { exception, deviceInfo ->
            val deviceInfoModel = ShootDeviceInfo()
            // A null info without an exception is also treated as a failure, with code -10003; the
            // message then ends with "null".
            if (exception != null || deviceInfo == null) {
                callback?.onReply(
                    ModuleException(
                        code = -10003,
                        msg = "galois deviceInfo为空${exception?.message}"
                    ), null
                )
            } else {
                // Each field is copied only when present, so missing values keep whatever defaults
                // ShootDeviceInfo declares.
                deviceInfo.deviceSN?.let {
                    deviceInfoModel.deviceId = it
                }
                deviceInfo.uName?.let {
                    deviceInfoModel.uName = it
                }
                deviceInfo.versionHardware?.let {
                    deviceInfoModel.hardWareVersion = it
                }
                deviceInfo.versionOS?.let {
                    deviceInfoModel.versionOS = it
                }
                deviceInfo.versionFirmware?.let {
                    deviceInfoModel.versionFirmware = it
                }
                // Only the first storage entry is used; an empty storage list leaves the capacity,
                // used and total fields untouched.
                deviceInfo.resource?.let { resource ->
                    resource.storage.getOrNull(0)?.let { storage ->
                        deviceInfoModel.capacity = storage.capacity
                        deviceInfoModel.used = storage.used
                        deviceInfoModel.total = storage.total
                    }
                }
                deviceInfoModel.storageClearAvailable = deviceInfo.isStorageClearAvailable()
                deviceInfo.flags?.let {
                    // The device key shown to callers is the flags' magic field; with no flags it
                    // keeps its default.
                    deviceInfoModel.deviceKey = it.magic
                }
                callback?.onReply(
                    null,
                    deviceInfoModel
                )
            }
        }
    }


    @Method("getFirmwareVersion")
    fun getFirmwareVersion(
        callback: ModuleCallback?
    ) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            ), null
        ) ?: Unit
        // Both the exception and the version are forwarded unchanged, with no mapping to
        // ModuleException.
        galoisDevice?.getSoftwareList { exception, version ->
            callback?.onReply(exception, version)
        }
    }


    @Method("watchConnectStatus")
    open fun watchConnectStatus(
        projectId: String,
        config: GaloisShotConfig,
        callback: ModuleCallback?
    ) {
        // Set before the device check, so a request made without a device still lets onResume try
        // to start watching once a device exists.
        watchConnect = true
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit

        watchConnect = true
        logMessageSecond("watchConnectStatus")
        galoisDevice?.watchConnectStatus(object : ConnectCallback {
            // Builds the same identity fields as getSystemInfo but without storage, storage-clear
            // or device-key data.
            override fun onConnected(deviceInfo: DeviceInfoModel) {
                val deviceInfoModel = ShootDeviceInfo()
                deviceInfo.deviceSN?.let {
                    deviceInfoModel.deviceId = it
                }
                deviceInfo.uName?.let {
                    deviceInfoModel.uName = it
                }
                deviceInfo.versionHardware?.let {
                    deviceInfoModel.hardWareVersion = it
                }
                deviceInfo.versionOS?.let {
                    deviceInfoModel.versionOS = it
                }
                deviceInfo.versionFirmware?.let {
                    deviceInfoModel.versionFirmware = it
                }
                callback?.onReply(
                    null,
                    ConnectStatus(
                        connected = true,
                        exception = null,
                        shootDeviceInfo = deviceInfoModel
                    )
                )
            }

            override fun onConnectFailed(exception: RsException) {
                // A failed connection is reported both as the error and in a ConnectStatus with
                // connected false, so listeners that read only the payload still see the
                // exception.
                callback?.onReply(
                    ModuleException(
                        code = exception.code,
                        msg = exception.msg,
                        throwable = exception.throwable
                    ),
                    ConnectStatus(
                        connected = false,
                        shootDeviceInfo = null,
                        exception = exception
                    )
                )
            }
        })
    }

    @Method("watchBatteryStatus")
    fun watchBatteryStatus(callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        watchBattery = true
        logMessageSecond("watchBatteryStatus")
        // Each battery update is sent as a bare Int with no error; this callback can fire many
        // times for one request.
        galoisDevice?.watchBatteryStatus(object : BatteryUpdateCallback {
            override fun onBatteryUpdate(battery: Int) {
                callback?.onReply(null, battery)
            }
        })
    }

    @Method("getBattery")
    fun getBattery(callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            ), null
        ) ?: Unit
        galoisDevice?.getBattery { error, battery ->
            if (error == null && battery != null) {
                callback?.onReply(
                    error,
                    battery
                )
            } else {
                callback?.onReply(
                    ModuleException(
                        code = -10003,
                        msg = "galois battery异常${error?.message}"
                    ), null
                )
            }
        }
    }

    @Method("purgeScansBeforeDay")
    fun purgeScansBeforeDay(days: Int): RsException? {
        // Blocks until the device's future completes. With no device it returns null, which reads
        // the same as success.
        return galoisDevice?.purgeScansBeforeDay(days)?.get()
    }

    @Method("deleteScan")
    fun deleteScan(projectId: String, scanId: String, callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // Success is replied right after the call, without waiting for any outcome from the
        // device.
        galoisDevice?.deleteScan(projectId, scanId)
        callback?.onReply(null)
    }

    @Method("purgeTar")
    fun purgeTar(scanId: String, callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // Unlike most methods, the device call is wrapped in runLoggedSafely; an error from the
        // device is reported with code -1001011 and the original throwable attached.
        runLoggedSafely {
            galoisDevice?.purgeTar(scanId) { error ->
                if (error == null) {
                    // Replies with no arguments at all, unlike the null error used elsewhere for
                    // success.
                    callback?.onReply()
                } else {
                    callback?.onReply(
                        ModuleException(
                            code = -1001011,
                            msg = error.message.toString(),
                            throwable = error
                        )
                    )
                }
            }
        }
    }

    @Method("restart")
    fun restart(callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // As with deleteScan, success only means the restart was requested, not that the device
        // came back.
        galoisDevice?.restart()
        callback?.onReply(null)
    }

    @Method("installSoftware")
    fun installSoftware(file: File, callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            ), null
        ) ?: Unit
        // Exception and info are forwarded unchanged from the device callback.
        galoisDevice?.installSoftware(file) { exception, info ->
            callback?.onReply(exception, info)
        }
    }

    @Method("getCaFile")
    fun getCaFile(useHttps: Boolean, useSandBoxEnvironment: Boolean, callback: ModuleCallback?) {
        // Uses a companion function on GaloisDevice, so it works before initDevice and never
        // replies -10002.
        val pcm = GaloisDevice.getCaFile(
            useHttps, useSandBoxEnvironment
        )
        callback?.onReply(null, pcm)
    }

    @Method("downloadTar")
    fun downloadTar(
        scanId: String,
        type: DownloadResult.DownloadActionType,
        timeoutInMillis: Long,
        callback: ModuleCallback?
    ) {
        // Started is sent before the device check, so a caller without a device receives Started
        // followed by the -10002 error. Every reply stores timeoutInMillis in
        // firstDownloadTimestamp.
        callback?.onReply(
            null, DownloadResult(
                state = DownloadResult.State.Started,
                progress = 0,
                scanId = scanId,
                downloadActionType = type,
                firstDownloadTimestamp = timeoutInMillis,
                exception = null
            )
        )
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        // Download failures are replies with a null error and a Failed state at progress -1; the
        // hash-check flag is passed on with both Success and Failed.
        galoisDevice?.downloadTar(scanId, object : DownloadTarCallback {
            override fun onSuccess(
                workDir: File,
                scanId: String,
                isTarHashChecked: Boolean
            ) {
                callback?.onReply(
                    null, DownloadResult(
                        state = DownloadResult.State.Success,
                        progress = 100,
                        scanId = scanId,
                        downloadActionType = type,
                        firstDownloadTimestamp = timeoutInMillis,
                        exception = null,
                        isTarHashChecked = isTarHashChecked
                    )
                )
            }

            override fun onError(exception: RsException, isTarHashChecked: Boolean) {
                callback?.onReply(
                    null, DownloadResult(
                        state = DownloadResult.State.Failed,
                        progress = -1,
                        scanId = scanId,
                        downloadActionType = type,
                        firstDownloadTimestamp = timeoutInMillis,
                        exception = exception,
                        isTarHashChecked = isTarHashChecked
                    )
                )
            }

            override fun onProgress(progress: Int) {
                // Progress replies do not set isTarHashChecked, so they carry that field's
                // default.
                callback?.onReply(
                    null, DownloadResult(
                        state = DownloadResult.State.Progress,
                        progress = progress,
                        scanId = scanId,
                        downloadActionType = type,
                        firstDownloadTimestamp = timeoutInMillis,
                        exception = null
                    )
                )
            }
        })
    }

    @Method("cancelDownloadTar")
    fun cancelDownloadTar(scanId: String, callback: ModuleCallback?) {
        // The callback is handed to the device; with no device there is no reply at all.
        galoisDevice?.cancelDownloadTar(scanId, callback)
    }

    @Method("cancelDownloadAllTar")
    fun cancelDownloadAllTar(callback: ModuleCallback?) {
        // Same pass-through as cancelDownloadTar, covering every download in progress; with no
        // device nothing is replied.
        galoisDevice?.cancelDownLoadAllTar(callback)
    }

    @Method("getGaloisColorDepthCap")
    fun getGaloisColorDepthCap(): GaloisColorDepthCapStatus {
        // Returns a value directly instead of replying, so a missing device surfaces as a thrown
        // exception.
        return galoisDevice?.getGaloisColorDepthCap()
            ?: throw Exception("getGaloisColorDepthCap Exception galois 设备为空")
    }

    @Method("scanAbility")
    fun scanAbility(callback: ModuleCallback?) {
        galoisDevice ?: return callback?.onReply(
            ModuleException(
                code = -10002,
                msg = "galois 设备为空"
            )
        ) ?: Unit
        galoisDevice?.scanAbility { result, exception ->
            when {
                // The message falls back from msg to the throwable's message and then to a fixed
                // text that says the device returned a failure.
                exception != null -> {
                    callback?.onReply(
                        ModuleException(
                            code = exception.code,
                            msg = exception.msg ?: exception.message ?: "设备返回失败"
                        )
                    )
                }
                else -> {
                    // The result is forwarded as the device gave it.
                    callback?.onReply(null, result)
                }
            }
        }
    }

    @Method("deleteLogFile")
    fun deleteLogFile(fileName: String): Boolean {
        RsLog.logDownloadDeviceLog("deleteLogFile $fileName")
        // Calls RsGaloisDeviceApiCenter directly rather than through galoisDevice, so it does not
        // need initDevice. get() blocks until the native callback fires; a failure surfaces as an
        // ExecutionException wrapping an RsException with code 400028 and an errorCode-errorMsg
        // message.
        return CallbackToFutureAdapter.getFuture<Boolean> { completer ->
            RsGaloisDeviceApiCenter.sharedInstance()
                .deleteLogFile(fileName, object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        isSuccess: Boolean,
                        responseJson: String?,
                        errorCode: Int,
                        errorMsg: String?
                    ) {
                        RsLog.logDownloadDeviceLog("文件删除结果 $isSuccess $fileName, Json: $responseJson, errorCode: $errorCode")
                        if (isSuccess) {
                            completer.set(true)
                        } else {
                            completer.setException(
                                RsException(
                                    code = 400028,
                                    msg = "$errorCode-$errorMsg"
                                )
                            )
                        }
                    }
                })
        }.get()
    }

    @Method("downloadLogFile")
    fun downloadLogFile(fileName: String, savePath: String): Boolean {
        // Same blocking pattern as deleteLogFile: the file is written to savePath by the native
        // layer, and only a true result is returned, since failure comes out of get() as an
        // ExecutionException.
        return CallbackToFutureAdapter.getFuture<Boolean> { completer ->
            RsGaloisDeviceApiCenter.sharedInstance()
                .downLogFile(fileName, savePath, object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        isSuccess: Boolean,
                        responseJson: String?,
                        errorCode: Int,
                        errorMsg: String?
                    ) {
                        RsLog.logDownloadDeviceLog("文件下载结果 $isSuccess - name: $fileName, savePath: $savePath, Json: $responseJson, errorCode: $errorCode")
                        if (isSuccess) {
                            completer.set(true)
                        } else {
                            completer.setException(
                                RsException(
                                    code = 400028,
                                    msg = "$errorCode-$errorMsg"
                                )
                            )
                        }
                    }
                })
        }.get()
    }

    @Method("requestSystemLogList")
    fun requestSystemLogList(): String {
        // Blocking wrapper around requestSystemLogListSync; failures come out of get() as
        // ExecutionException, and the log line is written only on success.
        return requestSystemLogListSync().get().also {
            RsLog.logDownloadDeviceLog("requestSystemLogList $it")
        }
    }

    /**
     * Returns the future without waiting, so a caller can wait on it or attach listeners instead
     * of blocking.
     */
    fun requestSystemLogListSync(): ListenableFuture<String> {
        return CallbackToFutureAdapter.getFuture { completer ->
            RsGaloisDeviceApiCenter.sharedInstance()
                .requestSystemLogList(object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        isSuccess: Boolean,
                        responseJson: String?,
                        errorCode: Int,
                        errorMsg: String?
                    ) {
                        if (isSuccess) {
                            // A successful response with a null or empty body is still a failure,
                            // reported with -10003, so the future never completes with an empty
                            // string.
                            if (responseJson.isNullOrEmpty()) {
                                completer.setException(
                                    RsException(
                                        code = -10003,
                                        msg = "responseJson null or empty"
                                    )
                                )
                            } else {
                                completer.set(responseJson)
                            }
                        } else {
                            // The message is prefixed with "isSuccess false," to tell this case
                            // apart from the empty-body failure.
                            completer.setException(
                                RsException(
                                    code = 400028,
                                    msg = "isSuccess false,$errorCode-$errorMsg"
                                )
                            )
                        }
                    }
                })
        }
    }


    override fun onCreate() {

    }

    override fun onDestroy() {
        // Callbacks are cleared before the reference is dropped, and the shared retrofit instance
        // is reset, so after this every device method except getCaFile and the log-file methods
        // needs a new initDevice.
        galoisDevice?.clearCallbacks()
        galoisDevice = null
        GaloisDeviceRetrofit.retrofit = null
    }

    override fun onPause() {
        // Both watchers are stopped whether or not they were started; the flags are left set so
        // onResume can restore them.
        galoisDevice?.stopWatchConnectStatus()
        galoisDevice?.stopWatchBatteryStatus()
    }

    override fun onResume() {
        // Restarts only the watchers that were requested before the pause; with no device both
        // calls do nothing.
        if (watchConnect) galoisDevice?.startWatchConnectStatus()
        if (watchBattery) galoisDevice?.startWatchBatteryStatus()
    }
}
