/*
 * Exposes P4 shooting under the GaloisDevice module name, reusing DeviceModule2's galoisDevice and
 * watchConnect state. shootP4 pauses battery watching, packs the shot config into a ShootParamP4
 * and hands it to DeviceManagerP4 with a listener. That listener turns each device event into a
 * callback reply: stage changes go in the second slot as ShootResult, while download,
 * pipeline-init, insert and fetch events go in the third as GaloisConnectResult. Within this
 * class, battery watching restarts only from onError. cancelShootP4 and noticeStatusP4 forward to
 * the current task, and watchConnectStatus reports connection state with device details.
 */
package com.lansaren.android.device.galois4

import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.GaloisConnectResult
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.device.ShootResult
import com.lansaren.android.device.galois.callback.ConnectCallback
import com.lansaren.android.device.galois.model.DeviceInfoModel
import com.lansaren.android.device.galois2.DeviceModule2
import com.lansaren.android.device.galois4.entity.ShootParamP4
import com.lansaren.android.device.galois4.listeners.ConnectListenerP4
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module

@Module(name = "GaloisDevice")
internal class DeviceModuleP4 constructor(moduleScope: ModuleScope) : DeviceModule2(moduleScope) {

    /**
     * Forwards the end flag to the running task; the callback is never replied to, and nothing
     * happens when no shoot has run.
     */
    @Method("noticeStatusP4")
    fun noticeStatus(isEnd: Boolean, callback: ModuleCallback?) {
        DeviceManagerP4.noticeStatus(isEnd)
    }

    /**
     * Cancels whatever task is current; scanId plays no part in choosing it, and the result is
     * null when no shoot has started.
     */
    @Method("cancelShootP4")
    fun cancelShootP4(scanId: String, callback: ModuleCallback?): CancelShootResult? {
        return DeviceManagerP4.cancelShoot()
    }

    @Method("shootP4")
    fun startShootP4(
        projectId: String,
        scanId: String,
        shotConfig: GaloisShotConfig,
        callback: ModuleCallback?
    ) {
        // Battery watching is paused for the shoot; onError below is the only place here that
        // restarts it.
        galoisDevice?.stopWatchBatteryStatus()

        // params, metadata and isEnabled are passed by position, so their order must match
        // ShootParamP4's constructor.
        val shootParam = ShootParamP4(
            projectId,
            scanId,
            shotConfig.params,
            shotConfig.metadata,
            shotConfig.isEnabled
        )
        // Every reply below passes null as its first argument, onError included, which reports
        // failure through a FAILED ShootResult instead.
        DeviceManagerP4.shoot(shootParam, object : ConnectListenerP4 {
            // A connecting event is surfaced to the caller as the start of the dig download.
            override fun onConnecting() {
                callback?.onReply(
                    null,
                    null,
                    GaloisConnectResult.DigStartDownload
                )
            }

            // Disconnect is reported as a finished shoot; the third ShootResult argument is fixed
            // at 95 here, against 0 at start, the live battery level while shooting and -1 on
            // failure.
            override fun onDisconnected() {
                callback?.onReply(
                    null,
                    ShootResult(
                        ShootResult.Stage.SHOOTING_FINISH,
                        shotConfig,
                        95,
                        null,
                        scanId,
                        isGaloisP4 = true
                    ),
                    null
                )
            }

            // The json path, mask path and max index are forwarded unchanged as
            // NoticeInitAndPipeline.
            override fun onDeviceInfo(jsonPath: String, maskPath: String, maxIndex: Int) {
                RsLog.logDefault("伽罗化P4, 通知外层调用, noticeInitAndPipeline, 数据为: $jsonPath, $maskPath, $maxIndex")
                callback?.onReply(
                    null, null, GaloisConnectResult.NoticeInitAndPipeline(
                        jsonPath, maskPath, maxIndex
                    )
                )
            }

            // Search stopping is what the caller sees as the shoot start: a STARTED result with 0
            // as the third argument.
            override fun onSearchStopped() {
                RsLog.logDefault("伽罗化P4, 开始拍摄回调")
                callback?.onReply(
                    null, ShootResult(
                        ShootResult.Stage.STARTED, shotConfig, 0, null,
                        scanId, isGaloisP4 = true
                    ), null
                )

            }

            // Each status change becomes an InsertData reply carrying index, type and path
            // unchanged.
            override fun onStatusChanged(index: Int, type: String, path: String) {
                RsLog.logDefault("伽罗化P4, 通知外层调用insert, $type-$index")
                callback?.onReply(
                    null, null, GaloisConnectResult.InsertData(
                        index,
                        type, path
                    )
                )
            }

            // Battery readings double as the SHOOTING update: a level of 80 yields a SHOOTING
            // result with 80 as its third argument.
            override fun onBatteryLevel(batteryLevel: Int) {
                RsLog.logDefault("伽罗化P4, syncShootStatus $projectId $scanId $batteryLevel")
                callback?.onReply(
                    null,
                    ShootResult(
                        ShootResult.Stage.SHOOTING,
                        shotConfig,
                        batteryLevel,
                        null,
                        scanId,
                        isGaloisP4 = true
                    ),
                    null
                )
            }

            // Battery watching restarts before the reply, and the result carries null instead of
            // shotConfig, -1 and the exception.
            override fun onError(exception: RsException) {
                RsLog.logDefault("伽罗化P4, shootFailure $exception")
                galoisDevice?.startWatchBatteryStatus()
                callback?.onReply(
                    null, ShootResult(
                        ShootResult.Stage.FAILED,
                        null,
                        -1,
                        null,
                        scanId,
                        exception = exception,
                        isGaloisP4 = true
                    ), null
                )
            }

            // Forwarded as per-file download status, with the arguments reordered to doneDig,
            // speed, error, deviceId; deviceId may be null.
            override fun onDeviceConnected(
                deviceId: String?,
                doneDig: Boolean,
                speed: Long,
                error: String
            ) {
                callback?.onReply(
                    null,
                    null,
                    GaloisConnectResult.DigEachFileDownloadStatus(doneDig, speed, error, deviceId)
                )
            }

            // run makes the reply follow the log call; the reply tells the caller it can fetch for
            // this project and scan.
            override fun onSearchStarted() {
                RsLog.logDefault("伽罗化P4, preDataSuccess, 项目id: $projectId").run {
                    callback?.onReply(null, null, GaloisConnectResult.CanFetch(projectId, scanId))
                }
            }
        })
    }

    /**
     * watchConnect is set before the null check, so the flag is true even when the reply is the
     * -10002 empty-device error.
     */
    @Method("watchConnectStatus")
    override fun watchConnectStatus(projectId: String, config: GaloisShotConfig, callback: ModuleCallback?) {
        watchConnect = true
        if (galoisDevice == null) {
            callback?.onReply(ModuleException(-10002, "galois 设备为空"))
            return
        }
        RsLog.logDefault("伽罗化P4, 注册连接监听")
        galoisDevice?.watchConnectStatus(object : ConnectCallback {
            override fun onConnected(deviceInfo: DeviceInfoModel) {
                // Each copy below runs only when the source value is non-null, so absent fields
                // keep ShootDeviceInfo's defaults.
                val info = ShootDeviceInfo()
                deviceInfo.deviceSN?.let {
                    info.deviceId = it
                }
                deviceInfo.deviceSN?.let {
                    info.deviceId = it
                }
                deviceInfo.uName?.let {
                    info.uName = it
                }
                deviceInfo.versionHardware?.let {
                    info.hardWareVersion = it
                }

                deviceInfo.versionOS?.let {
                    info.versionOS = it
                }

                deviceInfo.versionFirmware?.let {
                    info.versionFirmware = it
                }
                // The judgeP4 result is sent twice: inside info and as ConnectStatus's fourth
                // argument.
                info.isP4 = deviceInfo.judgeP4()
                callback?.onReply(
                    null,
                    ConnectStatus(true, info, null, info.isP4, null)
                )
                RsLog.logDefault("伽罗化与硬件连接成功, 当前是否第4代: ${info.isP4}")
            }

            // Failure is reported twice, as a ModuleException built from the RsException's code,
            // message and throwable and as a disconnected ConnectStatus carrying the same
            // exception.
            override fun onConnectFailed(exception: RsException) {
                callback?.onReply(
                    ModuleException(
                        exception.code,
                        msg = exception.msg,
                        throwable = exception.throwable
                    ),
                    ConnectStatus(false, null, exception)
                )
                RsLog.logDefault("伽罗化与硬件断开连接")
            }
        })
    }
}
