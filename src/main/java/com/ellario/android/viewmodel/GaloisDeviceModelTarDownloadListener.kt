/*
 * Filters tar download callbacks down to one scan id and turns each matching event into an action
 * posted with the device model. Start and progress events only post actions. Ready and error
 * events also unregister this listener through the shared Ref, which must already hold the
 * listener by then because the !! throws otherwise. After a successful download with cleanScan
 * set, model.purgeScan runs only when all panoramas are ready.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.ellario.android.viewmodel.helper.derived.DerivedNoticeCenter
import com.ellario.android.viewmodel.helper.derived.listeners.TarDownloadListener
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam
import kotlin.jvm.internal.Ref

/**
 * listenerRef is read only in the ready and error handlers, to unregister from the project's
 * listeners. onDone is handed only to the success action.
 */
internal class GaloisDeviceModelTarDownloadListener(
    private val targetId: String,
    private val model: GaloisDeviceModel,
    private val actionType: DownloadResult.DownloadActionType,
    private val firstDownloadTimestamp: Long,
    private val listenerRef: Ref.ObjectRef<TarDownloadListener>,
    private val cleanScan: Boolean,
    private val onDone: (String) -> Unit
) : TarDownloadListener {
    override fun onDownloadStart(projectId: String, scanId: String) {
        // Events for any other scan id are only logged and dropped. Every callback below repeats
        // this check before acting.
        if (targetId != scanId) {
            RsLog.log("tarDownloadStart not match listener ($targetId : $scanId)")
            return
        }
        postWrapped(TarDownloadStartAction(model, targetId, actionType, firstDownloadTimestamp))
    }

    override fun onDownloadReady(tarDownloadParam: TarDownloadParam) {
        if (targetId != tarDownloadParam.scanId) {
            RsLog.log("tarDownloadSuccess not match listener ($targetId : ${tarDownloadParam.scanId})")
            return
        }
        // 暂存的监听器，下载成功以后需要取消
        DerivedNoticeCenter.instance.unRegisterTarDownloadListener(model.projectId, listenerRef.element!!)
        postWrapped(
            TarDownloadSuccessAction(
                model,
                targetId,
                actionType,
                firstDownloadTimestamp,
                tarDownloadParam,
                onDone
            )
        )

        // The scan is purged only when cleanScan is set and all panoramas are ready. Otherwise the
        // skip is just logged.
        if (cleanScan) {
            if(CaptureGlobal.instance.isAllPanoramaReady()) {
                model.purgeScan(tarDownloadParam.scanId)
            }else{
                RsLog.log("不用清理机身scan数据")
            }
        }
    }

    override fun onDownloadError(tarDownloadParam: TarDownloadParam, rsException: RsException) {
        if (targetId != tarDownloadParam.scanId) {
            RsLog.log("tarDownloadFailed not match listener ($targetId : ${tarDownloadParam.scanId}) $rsException")
            return
        }
        // 暂存的模型绑定监听器，下载失败以后需要取消
        DerivedNoticeCenter.instance.unRegisterTarDownloadListener(model.projectId, listenerRef.element!!)
        postWrapped(
            TarDownloadFailAction(
                model,
                targetId,
                actionType,
                firstDownloadTimestamp,
                rsException
            )
        )
    }

    override fun onDownloadProgress(
        projectId: String,
        scanId: String,
        progress: Int,
        speed: Long
    ) {
        // Each matching progress update posts its own action, carrying the same action type and
        // first-download timestamp as the start event.
        if (targetId != scanId) {
            RsLog.log("tarDownloadProgress not match listener ($targetId : $scanId) $progress")
            return
        }
        postWrapped(
            TarDownloadProgressAction(
                model,
                progress,
                targetId,
                actionType,
                firstDownloadTimestamp
            )
        )
    }
}
