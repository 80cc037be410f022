package com.lansaren.android.module.galois.fragments

import com.lansaren.android.postWrapped

class DoManualAlignAction(
    private val port: ShootFragPort,
    private val scanId: String,
    private val floor: String,
    private val matrix: FloatArray,
    private val onScanAdd: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        // The scan goes onto its floor before the matrix is written, and each later step runs in
        // the previous step's callback. floor must parse as an Int, or toInt throws before
        // anything is written.
        port.flutterShootVModel.addScan(
            port.projectDataModel.getProjectId(),
            scanId,
            floor.toInt()
        ) {
            port.flutterShootVModel.updateScanMatrix(
                port.projectDataModel.getProjectId(),
                scanId,
                matrix
            ) {
                postWrapped {
                    onScanAdd?.invoke()
                    val scanModel = port.projectDataModel.getScanById(scanId)
                    // If the scan is missing from the project model, rendering is skipped, but the
                    // dialog and flags below still update.
                    if (null != scanModel) {
                        port.renderScan(port.projectDataModel.getProjectId(), scanModel, matrix)
                    }
                    // These run in order inside the posted block, so manual aligning is set only
                    // after the dialog is requested.
                    port.shootVModel.showAlignFailedDialog(scanId, 1)
                    port.shootVModel.manualAligning = true
                    port.renderViewModelForFlutter.setSelectedPointName(scanId)
                    port.shootVModel.setChangeFloor(true, true)
                }
            }
        }
    }
}
