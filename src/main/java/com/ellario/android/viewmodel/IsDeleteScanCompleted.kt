/*
 * Deletes a scan through the device model, then removes that scan's project subdirectory from disk
 * and reports whether removing the directory succeeded.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.module.SyncResponse
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils2

internal suspend fun isDeleteScanCompleted(model: GaloisDeviceModel, deleteScanRequest: DeleteScanRequest): Boolean {
    val id: String;
    // Register the release pipeline's sync response before deleting the scan
    GaloisDeviceModel.accessModuleServer(model).register(galoisAlgorithmP4ReleasePipeline.param().key(), galoisAlgorithmP4ReleasePipeline.reply() as SyncResponse);
    model.deleteScan(deleteScanRequest);
    id = GaloisDeviceModel.accessProjectId(model);
    // The returned Boolean reflects only the directory removal, not the outcome of deleteScan.
    return FileUtils2.deleteDirectory(ProjectFileManager.getProjectSubDir(id, model.getScanId()));
}
