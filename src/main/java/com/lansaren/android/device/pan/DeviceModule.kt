/*
 * Exposes a pan device to the module system under the name PanDevice. Each @Method entry forwards
 * to one lazily created PanDevice and answers through ModuleCallback.onReply. Most entries pass
 * null as the first argument; only a failed firmware install passes an error there. One-shot
 * commands such as startSearch, connect and stopSearch reply at once. The watch methods register
 * listeners and reply again each time an event arrives. Shooting replies with PanMoveResult values
 * whose state moves from STARTED through MOVING to FINISHED or FAILED. Lifecycle callbacks reach
 * the device only after init has run.
 */
package com.lansaren.android.device.pan

import com.lansaren.android.base.RsBase
import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.device.pan.callback.BatteryUpdateCallback
import com.lansaren.android.device.pan.callback.ConnectCallback
import com.lansaren.android.device.pan.callback.MoveCallback
import com.lansaren.android.device.pan.callback.SearchCallback
import com.lansaren.android.device.pan.callback.UpdateCallback
import com.lansaren.android.device.pan.callback.VerInfoUpdateCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.RsException
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.PanVerInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult
import java.io.File

@Module(name = "PanDevice")
class DeviceModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {

    /**
     * Created on first access from any method, including the watch and command entries, not only
     * from init.
     */
    private val panDevice: PanDevice by lazy { PanDevice() }

    /**
     * Set only by init and never cleared; it keeps pause, resume and destroy from touching
     * panDevice before init.
     */
    private var initted = false

    @Method("init")
    fun init(callback: ModuleCallback?) {
        initted = true
        callback?.onReply(null)
    }

    @Method("startSearch")
    fun search(callback: ModuleCallback?) {
        panDevice.startSearch()
        callback?.onReply(null)
    }

    @Method("watchSearchStatus")
    fun watchSearchStatus(callback: ModuleCallback?) {
        // Each ScanResult reported later is forwarded as a separate reply, so this callback can
        // fire many times.
        panDevice.search(object : SearchCallback {
            override fun onScanResult(scanResult: ScanResult) {
                callback?.onReply(null, scanResult)
            }
        })
    }

    @Method("stopSearch")
    fun stopSearch(callback: ModuleCallback?) {
        panDevice.stopSearch()
        callback?.onReply(null)
    }

    @Method("connect")
    fun connect(deviceInfo: DeviceInfo, callback: ModuleCallback?) {
        // Only records the chosen device and replies at once; the panDevice.connect call itself is
        // issued from watchConnectStatus.
        panDevice.selectDevice(deviceInfo)
        callback?.onReply(null)
    }

    @Method("watchConnectStatus")
    fun watchConnectStatus(callback: ModuleCallback?) {
        panDevice.connect(object : ConnectCallback {
            override fun onConnectResult(result: ConnectResult?) {
                callback?.onReply(null, result)
            }
        })
    }

    @Method("watchBatteryStatus")
    fun watchBatteryStatus(callback: ModuleCallback?) {
        panDevice.setBatteryUpdateCallback(object : BatteryUpdateCallback {
            override fun onBatteryUpdate(battery: Float) {
                callback?.onReply(null, battery)
            }
        })
    }

    @Method("watchVerInfo")
    fun watchVerInfo(callback: ModuleCallback?) {
        panDevice.setVerInfoUpdateCallback(object : VerInfoUpdateCallback {
            override fun onVerInfoUpdate(panVerInfo: PanVerInfo) {
                RsLog.logDefault("watchVerInfo Reply, deviceId=${panVerInfo.deviceId}, hardwareVersion=${panVerInfo.hardwareVersion}, " +
                        "firmwareVersion=${panVerInfo.firmwareVersion}, btVersion=${panVerInfo.btVersion}")

                callback?.onReply(null, panVerInfo)
            }
        })
    }

    @Method("installFirmware")
    fun installFirmware(firmwareFile: File, callback: ModuleCallback?) {
        panDevice.updateFirmware(firmwareFile, object : UpdateCallback {
            override fun onProgress(progress: Float) {
                // Reply arguments are (error, finished, progress, success); progress updates are
                // sent with finished=false and success=false.
                callback?.onReply(null, false, progress, false)
            }

            override fun onFinished(success: Boolean, e: RsException?) {
                if (success) {
                    callback?.onReply(null, true, 1f, true)
                } else {
                    // Missing details fall back to code -10000 and "unknown error"; for example a
                    // null e gives ModuleException(-10000, "unknown error") with progress 0f.
                    callback?.onReply(ModuleException(e?.code ?: -10000, e?.msg
                            ?: "unknown error"), true, 0f, false)
                }
            }
        })
    }

    @Method("shoot")
    fun startShoot(angles: List<AngleEntity>, callback: ModuleCallback?) {
        // The device must be connected first; otherwise a single FAILED result with code 400002 is
        // sent and startPan is never called.
        if (!panDevice.isConnected()) {

            callback?.onReply(null, PanMoveResult(angles, null, PanMoveResult.State.FAILED,
                    exception = RsException(400002,
                            RsBase.application.getString(R.string.pan_not_connect_device))))
            return
        }

        // STARTED is sent before startPan, so the caller sees it before any MOVING, FINISHED or
        // FAILED reply.
        callback?.onReply(null, PanMoveResult(angles, null, PanMoveResult.State.STARTED))

        panDevice.startPan(angles, object : MoveCallback {
            override fun onTargetReached(
                angles: List<AngleEntity>,
                movedAngle: AngleEntity,
                function: (() -> Unit)?
            ) {
                // Here angles is the callback's own parameter, which shadows the list passed to
                // startShoot; the function argument is passed along unchanged inside the MOVING
                // result.
                callback?.onReply(null, PanMoveResult(
                        angles,
                        movedAngle,
                        PanMoveResult.State.MOVING,
                        function
                ))
            }

            override fun onAnglesUpdated(angles: List<AngleEntity>) {
                // last() throws on an empty list, so the updated list must hold at least one
                // angle.
                callback?.onReply(null, PanMoveResult(angles, angles.last(), PanMoveResult.State.FINISHED))
            }

            override fun onComplete() {
                // This callback has no parameter, so angles here is the list originally passed to
                // startShoot.
                callback?.onReply(null, PanMoveResult(angles, null, PanMoveResult.State.BEGIN_ONCE, null))
            }

            override fun onError(rsException: RsException) {
                callback?.onReply(null, PanMoveResult(
                        angles,
                        null,
                        PanMoveResult.State.FAILED,
                        exception = rsException
                ))
            }
        })
    }

    @Method("cancelShoot")
    fun cancelShoot(e: RsException?, callback: ModuleCallback?) {
        // e may be null. The reply is sent right after cancel returns and carries a
        // CancelShootResult built with no arguments.
        panDevice.cancel(e)
        callback?.onReply(null, CancelShootResult())
    }

    @Method("reboot")
    fun reboot(callback: ModuleCallback?) {
        // Despite the method name, the only device call made here is stopPan.
        panDevice.stopPan()
        callback?.onReply(null)
    }

    /**
     * No setup happens here; the device is created lazily on first use.
     */
    override fun onCreate() {

    }

    override fun onDestroy() {
        // Skipped when init never ran. It is also skipped if another entry created panDevice
        // without init being called.
        if (initted) {
            panDevice.destroy()
        }
    }

    override fun onPause() {
        if (initted) {
            panDevice.pause()
        }
    }

    override fun onResume() {
        if (initted) {
            panDevice.resume()
        }
    }

}
