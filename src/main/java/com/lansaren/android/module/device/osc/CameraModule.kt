/*
 * Exposes an OSC camera as a module that is also the lifecycle owner for the device it drives.
 * init installs one CameraDevice callback that routes device events to the callbacks stored by
 * init, watchConnectStatus, watchBatteryStatus and shoot. shoot also stores the project and scan
 * ids that shooting replies report. Until init runs, no device callback is installed, and
 * onDestroy releases the device only if init ran.
 */
package com.lansaren.android.module.device.osc

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.InitResult
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.android.module.device.osc.exception.ShootException
import com.lansaren.android.project.ProjectFileManager

@Module(name = "OscCameraDevice")
@Keep
class CameraModule(moduleScope: ModuleScope) : BaseModule(moduleScope), LifecycleOwner {
    /**
     * The device is built on first use, with this module passed as its owner.
     */
    private val cameraDevice: CameraDevice by lazy { CameraDevice(this) }
    /**
     * Each listener slot holds at most one callback: a later watch call or shoot replaces the
     * earlier one, and events arriving while a slot is null are dropped.
     */
    private var connectCallback: ModuleCallback? = null
    private var shootCallback: ModuleCallback? = null
    /**
     * Context of the shot in progress. shoot sets it, and it is cleared to empty when the shot
     * succeeds or fails.
     */
    private var projectId: String = ""
    private var scanId:String = ""
    private var batteryCallback: ModuleCallback? = null

    /**
     * 初始化状态
     */
    private var initted = false

    /**
     * The message is the ShootException error code, a colon, then its error text; for example,
     * code 5 with text timeout gives 5:timeout. The caller's code goes into the code field.
     */
    internal fun getException(code:Int,throwable: Throwable):RsException{
        return RsException(
            code = code,
            msg = ShootException.getErrorCode(throwable).toString() + ":" + ShootException.getErrorMsg(
                throwable
            ),
            throwable = throwable
        )
    }

    override fun onCreate() {
        RsLog.logOsc("onCreate initted = $initted")
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onResume() {
        RsLog.logOsc("onResume initted = $initted")
    }

    override fun onPause() {
        RsLog.logOsc("onPause initted = $initted")
    }

    override fun onDestroy() {
        RsLog.logOsc("onDestroy initted = $initted")
        // Only an initialised device is released. The lifecycle becomes DESTROYED either way.
        if (initted) {
            cameraDevice.release()
            connectCallback = null
            shootCallback = null
            batteryCallback = null
            projectId = ""
            this.scanId = ""
        }
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED

        initted = false
    }


    private val lifecycleRegistry: LifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    @Method("init")
    fun init(initCallback: ModuleCallback?) {
        // The flag is set before any device call, so onDestroy releases the device even if setup
        // does not finish.
        this.initted = true

        cameraDevice.setCallback(object : CameraDevice.Callback {
            override fun onInitStart(msg: String) {
                initCallback?.onReply(null, InitResult(msg, InitResult.Stage.STARTED))
            }

            // A null throwable means success, and any failure is wrapped with code 400013.
            override fun onInitFinished(throwable: Throwable?) {
                if (throwable == null) {
                    initCallback?.onReply(null, InitResult("", InitResult.Stage.SUCCESS))
                } else {
                    initCallback?.onReply(null, 
                        InitResult(
                            msg = "",
                            stage = InitResult.Stage.FAILED,
                            exception = getException(400013,throwable)
                        )
                    )
                }
            }


            // Unknown errors default to -10000 with their own message. A ShootException supplies
            // its own code, message and wrapped cause, falling back to itself as the cause. A null
            // message becomes empty, and the stored ids are cleared after the reply.
            override fun onTakePictureError(e: Throwable) {
                var code = -10000
                var msg = e.message
                var cause = e
                if (e is ShootException) {
                    code = e.errorCode
                    msg = e.msg
                    cause = e.throwable ?: e
                }

                shootCallback?.onReply(null, 
                    ShootResult(
                        stage = ShootResult.Stage.FAILED,
                        shotConfig = null,
                        progress = 0,
                        workDir = ProjectFileManager.getProjectDir(this@CameraModule.projectId),
                        scanId = scanId,
                        exception = RsException(
                            code = code,
                            msg = msg ?: "",
                            throwable = cause
                        )
                    )
                )
                projectId = ""
                scanId = ""
            }

            // The reply's scan id comes from the device event, not the stored one. The stored id
            // is cleared afterwards, together with the project id.
            override fun onTakeSuccess(scanId: String) {
                shootCallback?.onReply(null, 
                    ShootResult(
                        stage = ShootResult.Stage.DONE,
                        shotConfig = null,
                        progress = 100,
                        workDir = ProjectFileManager.getProjectDir(projectId),
                        scanId = scanId
                    )
                )
                projectId = ""
                this@CameraModule.scanId = ""
            }

            override fun onPowerLevel(batteryLevel: Float) {
                batteryCallback?.onReply(null, batteryLevel)
            }
            // 连接成功
            override fun onConnectSuccess() {
                connectCallback?.onReply(
                    null,
                    ConnectStatus(
                        connected = true,
                        shootDeviceInfo = ShootDeviceInfo().apply {
                            // When the device has no info, the id, firmware version and JSON all
                            // become empty strings.
                            this.deviceId = cameraDevice.getInfo()?.cameraId ?: ""
                            this.hardWareVersion = cameraDevice.getInfo()?.firmwareVersion ?: ""
                            this.info = cameraDevice.getInfoJson() ?: ""
                        }
                    )
                )
            }

            override fun onConnectFailed(e: Throwable) {
                connectCallback?.onReply(null, 
                    ConnectStatus(
                        connected = false,
                        shootDeviceInfo = null,
                        exception = getException(400014,e)
                    )
                )

            }

            // Reports FILE_CREATED at progress 100 but keeps the stored ids, so a later success or
            // error still reports the same shot.
            override fun onStatusTimeout() {
                shootCallback?.onReply(null, 
                    ShootResult(
                        stage = ShootResult.Stage.FILE_CREATED,
                        shotConfig = null,
                        progress = 100,
                        workDir = ProjectFileManager.getProjectDir(projectId),
                        scanId = this@CameraModule.scanId
                    )
                )
            }
        })
        // The callback is installed first so that any event raised by these two calls reaches the
        // handlers above.
        cameraDevice.onResume()
        cameraDevice.initConnectStatus()
    }

    @Method("watchConnectStatus")
    fun watchConnectStatus(connectCallback: ModuleCallback?) {
        // Passing null stops connection replies, and an event that came before this call is not
        // replayed.
        this.connectCallback = connectCallback
    }

    @Method("watchBatteryStatus")
    fun watchBatteryStatus(batteryCallback: ModuleCallback?) {
        this.batteryCallback = batteryCallback
    }

    @Method("deviceInfo")
    fun getDeviceInfo(callback: ModuleCallback?) {
        callback?.onReply(null, cameraDevice.getInfoJson() ?: "")
    }

    @Method("shoot")
    fun shoot(projectId:String,scanId: String,skip: Double, lowResolution: Boolean,shootCallback: ModuleCallback?) {
        // The ids and callback are stored before the Started reply and takePicture, so device
        // events during the shot report this scan. A new shoot before the previous one ends
        // replaces them.
        this.projectId = projectId
        this.scanId = scanId
        this.shootCallback = shootCallback
        shootCallback?.onReply(null, 
            ShootResult(
                stage = ShootResult.Stage.STARTED,
                shotConfig = null,
                progress = 0,
                workDir = null,
                scanId = scanId
            )
        )
        cameraDevice.takePicture(projectId,scanId,  skip,  lowResolution)
    }
}
