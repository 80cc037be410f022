package com.lansaren.android.module.galois.fragments

import com.lansaren.android.device.DownloadResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped

class DoManualAlignAction(
    private val port: ShootFragPort,
    private val scanId: String,
    private val floor: String,
    private val matrix: FloatArray,
    private val onScanAdd: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        // The floor is written before the matrix, and each later step runs in the previous step's
        // callback. floor must parse as an Int, or toInt throws before anything is written.
        ShootFragPort.flutterShootVModelOf(port).setScanFloor(
            ShootFragPort.getProjectDataModelOf(port).getProjectId(),
            scanId,
            floor.toInt()
        ) {
            ShootFragPort.flutterShootVModelOf(port).setScanMatrix(
                ShootFragPort.getProjectDataModelOf(port).getProjectId(),
                scanId,
                matrix
            ) {
                postWrapped {
                    onScanAdd?.invoke()
                    val scanModel = ShootFragPort.getProjectDataModelOf(port).findScan(scanId)
                    // If the scan is missing from the project model, rendering is skipped, but the
                    // dialog and flags below still update.
                    if (null != scanModel) {
                        val scanDownloadResultMap =
                            ShootFragPort.deviceModelOf(port).getScanDownloadResults().value as Map<String, DownloadResult>?
                        val downloadResult = scanDownloadResultMap?.get(scanId)
                        // The downloaded flag depends on the declaration order of
                        // DownloadResult.State relative to Progress, so reordering that enum
                        // changes it.
                        ShootFragPort.getRenderViewModel(port).updateOrAddScanDefault(
                            DeviceType.GALOIS,
                            ShootFragPort.getProjectDataModelOf(port)
                                .getProject().serverProjectId,
                            ShootFragPort.getProjectDataModelOf(port).getProjectId(),
                            scanModel,
                            scanModel.matrixArray,
                            // a scan without a download result counts as downloaded
                            (downloadResult?.state?.compareTo(DownloadResult.State.Progress)
                                ?: DownloadResult.State.Success.compareTo(DownloadResult.State.Progress)) <= 0,
                            downloadResult?.isManualRedownload ?: false
                        )
                    }
                    // These run in order inside the posted block, so manual aligning is set only
                    // after the dialog is requested.
                    ShootFragPort.getShootVModel(port).showAlignFailedDialog(scanId, 1)
                    ShootFragPort.getShootVModel(port).setManualAligning(true)
                    ShootFragPort.getRenderViewModel(port).setSelectedPointName(scanId)
                    ShootFragPort.getShootVModel(port).setChangeFloorDefault(true, true)
                }
            }
        }
    }
}
