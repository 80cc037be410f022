/*
 * Opens the tools dialog after working out which entries fit the current project state. Floor
 * alignment is enabled when the current floor has scans or the floor value is 1000, but is turned
 * off while shooting or while the last align result is still Started. Feature and close-up entries
 * are hidden on floor 1000, scan import needs a connected, idle device, and the close-up label
 * shows a matched/total file count.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.Material
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.ToolsDialog
import com.lansaren.android.utils.SafeClickListener

class ToolsButtonClickListener(
    private val port: ShootFragPort
) : SafeClickListener() {

    override fun onSafeClick(v: View) {
        //添加得闭合 扫描数量0，不能显示
        var align: Boolean = !port.projectDataModel.getScansOnFloor(port.projectDataModel.currentFloor()).isEmpty()
        if (port.projectDataModel.currentFloor() == 1000) {
            align = true
        }
        if (align && port.projectDataModel.currentFloor() != 1000 && !port.projectDataModel.getScanModels().isEmpty()) {
            align = true
        }
        // Shooting takes priority; the align result is read only when no shoot is running, and a
        // null result leaves align as it was.
        if (port.galoisDeviceModel.isShootingInProgress) {
            align = false
        } else {
            port.galoisVMGroup.alignResult.value?.let {
                if (it.algorithmState == AlgorithmState.Started) {
                    align = false
                }
            }
        }
        val addFeature: Boolean = port.projectDataModel.currentFloor() != 1000
        val closeUpGroup =
            CaptureGlobal.isProjectOpen() && port.projectDataModel.currentFloor() != 1000
        //获取导入特征的数量
        val cameraFiles = Material.listProjectFiles(port.projectDataModel.projectId)
        val unboundCloseups = Material.getUnboundCloseups(port.projectDataModel.projectModel)
        var boundCount = 0
        // Counts project camera files whose name matches an unbound closeup; with 5 files and 2
        // matches the label gets "2/5".
        for (cameraFile in cameraFiles) {
            if (unboundCloseups.associateBy { it.name }
                    .containsKey(cameraFile.name)) {
                boundCount++
            }
        }
        // Scan import is enabled only when the device is connected and not shooting.
        val isScanImport = port.galoisDeviceModel.isConnected && !port.galoisDeviceModel.isShootingInProgress
        // The dialog is stored on the port before it is shown, replacing any earlier reference,
        // and every callback works through the same port.
        port.toolsDialog = ToolsDialog(port.requireContext()).apply {
            setFloorAlignEnabled(align)
            setAddFeatureVisible(addFeature)
            setCloseUpGroupVisible(closeUpGroup)
            setScanImportEnabled(isScanImport)
            setScanImportVisible(true)
            setCloseupInfo(String.format(port.getString(R.string.rs_text_already_linked, "${boundCount}/${cameraFiles.size}")))
            setCallbacks(
                onAddFeature = { port.commonShootVModel.postShowFeature(true) },
                onFloorAlign = { port.shootVModel.postShowFloorAlign(true) },
                onAddCloseUp = ShootFragPortCloseupCallback(port),
                onCloseUpList = ShootFragPortCloseupListCallback(port),
                onScanImport = ShootFragPortScanImportAction(port)
            )
        }.also {
            it.show()
        }
    }
}
