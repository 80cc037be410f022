/*
 * Exposes the Galois device as the "GaloisDevice" module and turns DeviceManager's queued work
 * into replies on a ModuleCallback. Each call first registers a listener with NoticeCenter and
 * then hands the request to DeviceManager, which runs it on its own thread and reports back
 * through NoticeCenter events. Those events become CancelShootResult or ShootResult replies. Once
 * a shoot succeeds or fails, the shoot listener is removed and battery watching resumes.
 */
package com.lansaren.android.device.galois2

import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.ShootResult
import com.lansaren.android.device.galois.DeviceModule
import com.lansaren.android.device.galois2.listeners.CancelListener
import com.lansaren.android.device.galois2.listeners.ShootListener
import com.lansaren.android.device.galois2.params.ShootParam
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module

@Module(name = "GaloisDevice")
open class DeviceModule2(moduleScope: ModuleScope) :
    DeviceModule(moduleScope) {

    /**
     * The listener removes itself after failure or success; a failure reply carries the exception.
     * onFinished only logs and leaves it registered.
     */
    override fun cancelShoot(scanId: String, callback: ModuleCallback?) {
        // A new anonymous listener is made per call, so unregistering this removes only this
        // call's listener.
        val cancelListener = object : CancelListener {
            override fun onFailure(rsException: RsException) {
                RsLog.logDefault("取消失败 $scanId")
                callback?.onReply(null, CancelShootResult(scanId, rsException))
                NoticeCenter.unregisterCancelListener(this)
            }

            override fun onCancelled() {
                RsLog.logDefault("取消成功 $scanId")
                callback?.onReply(null, CancelShootResult(scanId, null))
                NoticeCenter.unregisterCancelListener(this)
            }

            override fun onFinished() {
                RsLog.logDefault("取消开始 $scanId")
            }
        }
        // Registering before DeviceManager.cancelShoot matters because the manager's outcome,
        // including the failure when no task runs, is sent through NoticeCenter.
        NoticeCenter.registerCancelListener(cancelListener)
        DeviceManager.cancelShoot()
    }

    @Method("shoot")
    override fun startShoot(
        projectId: String,
        scanId: String,
        shotConfig: GaloisShotConfig,
        callback: ModuleCallback?
    ) {
        // Battery watching stays off while shooting, and onShootSuccess and onShootFailure turn it
        // back on. A null galoisDevice skips both steps.
        galoisDevice?.stopWatchBatteryStatus()

        // Keyed by projectId. Both terminal callbacks unregister by shootParam.projectId, so the
        // listener stays registered through start and progress events until success or failure.
        NoticeCenter.registerShootListener(projectId, object : ShootListener {
            override fun onShootStart(projectId: String, scanId: String) {
                RsLog.logDefault("DeviceModule2 onShootStart $projectId $scanId")
                // STARTED is sent with progress 0 and the shot config as given.
                callback?.onReply(
                    null,
                    ShootResult(ShootResult.Stage.STARTED, shotConfig, 0, null, scanId)
                )
            }

            override fun onShootProgress(projectId: String, scanId: String, progress: Int) {
                RsLog.logDefault("DeviceModule2 onShootProgress $projectId $scanId $progress")
                callback?.onReply(
                    null,
                    ShootResult(
                        ShootResult.Stage.SHOOTING,
                        shotConfig,
                        progress,
                        null,
                        scanId
                    )
                )
            }

            override fun onShootSuccess(shootParam: ShootParam) {
                RsLog.logDefault("DeviceModule2 onShootSuccess $shootParam")
                NoticeCenter.unregisterShootListener(shootParam.projectId)
                galoisDevice?.startWatchBatteryStatus()

                // Success produces two replies in order, SHOOTING_FINISH then SHOOTING_DONE, both
                // with progress fixed at 95 rather than the last reported progress.
                callback?.onReply(
                    null,
                    ShootResult(
                        ShootResult.Stage.SHOOTING_FINISH,
                        shotConfig,
                        95,
                        null,
                        shootParam.scanId
                    )
                )
                callback?.onReply(
                    null,
                    ShootResult(
                        ShootResult.Stage.SHOOTING_DONE,
                        shotConfig,
                        95,
                        null,
                        shootParam.scanId
                    )
                )
            }

            override fun onShootFailure(shootParam: ShootParam, rsException: RsException) {
                RsLog.logDefault("DeviceModule2 onShootFail $shootParam $rsException")
                NoticeCenter.unregisterShootListener(shootParam.projectId)
                galoisDevice?.startWatchBatteryStatus()

                // Failure replies carry no shot config and progress -1, with the cause passed by
                // name as exception.
                callback?.onReply(
                    null,
                    ShootResult(
                        ShootResult.Stage.FAILED,
                        null,
                        -1,
                        null,
                        shootParam.scanId,
                        exception = rsException
                    )
                )
            }
        })
        // DeviceManager compares this ShootParam with the running one, so a request built from an
        // equal config while it runs is dropped without starting a second task.
        DeviceManager.shoot(
            ShootParam(
                projectId,
                scanId,
                shotConfig.params,
                shotConfig.metadata,
                shotConfig.isEnabled
            )
        )
    }
}
