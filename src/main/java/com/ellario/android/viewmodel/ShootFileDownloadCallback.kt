/*
 * Listens for the end of one shoot file download and turns it into a ShootResult on the model. A
 * finish reports DONE and an error reports FAILED, both at progress 100 for the captured scanId.
 * After either outcome the listener unregisters itself from DerivedNoticeCenter under its key,
 * reading itself from listenerRef, so listenerRef.element must be set before a terminal event
 * arrives. Start and progress events go to the interface defaults.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ShootResult
import com.lansaren.android.model.RsException
import com.lansaren.android.wrapped
import com.ellario.android.viewmodel.helper.derived.DerivedNoticeCenter
import com.ellario.android.viewmodel.helper.derived.listeners.ShootFilesDownloadListener
import com.ellario.android.viewmodel.helper.derived.params.ShootFileDownloadParam

import kotlin.jvm.internal.Ref

internal class ShootFileDownloadCallback(
    private val key: String,
    private val listenerRef: Ref.ObjectRef<ShootFilesDownloadListener>,
    private val model: GaloisDeviceModel,
    private val scanId: String
) : ShootFilesDownloadListener {
    override fun onDownloadStart(
        projectId: String,
        downloadScanId: String
    ) {
        super.onDownloadStart(projectId, downloadScanId)
    }

    override fun onDownloadError(
        shootFileDownloadParam: ShootFileDownloadParam,
        rsException: RsException
    ) {
        wrapped {
            // The download's RsException travels on as the result's exception; both calls in this
            // class pass null as the second argument.
            model.handleShootResult(
                ShootResult(
                    stage = ShootResult.Stage.FAILED,
                    progress = 100,
                    scanId = scanId,
                    exception = rsException
                ),
                null
            )
        }
        val derivedNoticeCenter = DerivedNoticeCenter
        // Runs after the wrapped block returns, so the model sees the outcome first; a null
        // listenerRef.element throws here.
        derivedNoticeCenter.unRegisterShootFileDownloadListener(
            key,
            listenerRef.element!!
        )
    }

    override fun onDownloadFinish(shootFileDownloadParam: ShootFileDownloadParam) {
        wrapped {
            model.handleShootResult(
                ShootResult(
                    stage = ShootResult.Stage.DONE,
                    progress = 100,
                    scanId = scanId
                ),
                null
            )
        }
        val derivedNoticeCenter = DerivedNoticeCenter
        derivedNoticeCenter.unRegisterShootFileDownloadListener(
            key,
            listenerRef.element!!
        )
    }

    override fun onDownloadProgress(
        projectId: String,
        downloadScanId: String,
        progress: Int
    ) {
        super.onDownloadProgress(projectId, downloadScanId, progress)
    }
}
