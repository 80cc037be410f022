/*
 * Shows a confirm dialog whose RoamView previews the scans of a project. projectData and
 * scanModels must both be set before the content view is created. Each scan then becomes a
 * RoamScanModel that carries a position taken from its matrix, a thumbnail path, a depth image
 * path and a 1-based number. The roam view is reset when the dialog is destroyed.
 */
package com.lansaren.android.capture.base.dialog

import android.content.Context
import android.view.View
import com.lansaren.android.capture.base.R
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ScanModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.rsscenekit.nativeroaming.IRoamControl
import com.lansaren.rsscenekit.nativeroaming.RoamScanModel
import com.lansaren.rsscenekit.nativeroaming.RoamView
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNStructUtil
import com.ellario.android.viewmodel.ProjectDataModel
import java.io.File

class ConfirmAutoAlignResultDialog(context: Context) : CommonConfirmDialog(context) {
    // 指定 ProjectData
    var projectData: ProjectDataModel? = null
    /**
     * Read only in onContentViewCreated, and if this or projectData is still null at that point,
     * the roam view gets an empty list.
     */
    var scanModels: List<ScanModel>? = null

    override fun getLayoutId(): Int {
        return R.layout.cbase_layout_dialog_confirm_auto_align_result
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        val mRoamView: RoamView = findViewById(R.id.roam_view)
        val scanModelList = arrayListOf<RoamScanModel>()
        if( projectData != null && scanModels != null) {
            scanModels?.forEach {
                val matrix = SCNMatrix4(it.matrixArray)
                // The position is the translation part of the scan's 4x4 matrix.
                val localPosition = SCNStructUtil.getTranslation(matrix)
                val panoImagePath = ProjectFileManager.getPanoImage(
                    projectData!!.getProjectId2(),
                    it.scanId,
                    projectData!!.getDeviceType()
                )
                // Devices other than OSCCAMERA look for pano_gaussian.jpg next to the pano image
                // and use it as the thumbnail when it exists. Otherwise the pano image path is
                // used, or an empty string if there is no pano image.
                val fusionDepthFile = if( projectData!!.getDeviceType() != DeviceType.OSCCAMERA) File(panoImagePath?.parent, "pano_gaussian.jpg") else null
                val thumb = if( fusionDepthFile != null && fusionDepthFile.exists()) fusionDepthFile.absolutePath else if( panoImagePath != null) panoImagePath.absolutePath else ""
                var predictDepthFile = ProjectFileManager.getPredictDepthFile(
                    projectData!!.getProjectId2(),
                    it.scanId,
                    projectData!!.getDeviceType()
                )
                // For GALOIS devices the depth image file replaces the predicted depth file as the
                // first choice.
                if( projectData!!.getDeviceType() == DeviceType.GALOIS ) {
                    predictDepthFile = ProjectFileManager.getDepthImageFile(
                        projectData!!.getProjectId2(),
                        it.scanId,
                        projectData!!.getDeviceType()
                    )
                }
                // If the first choice is null or missing on disk, getDepthFile is used instead. If
                // that one is also null or missing, an empty path is passed below.
                predictDepthFile = if( predictDepthFile != null ) {
                    if( !predictDepthFile.exists() ) {
                        ProjectFileManager.getDepthFile(
                            projectData!!.getProjectId2(),
                            it.scanId,
                            projectData!!.getDeviceType()
                        )
                    }else predictDepthFile
                }else {
                    ProjectFileManager.getDepthFile(
                        projectData!!.getProjectId2(),
                        it.scanId,
                        projectData!!.getDeviceType()
                    )
                }
                // The number is the scan's index in the project's full scan list plus one, so the
                // third scan gets 3. A scan not found in that list gets 0.
                scanModelList.add(RoamScanModel(it.scanId,
                    1+projectData!!.getScanModels2().indexOf(it),
                    localPosition, matrix, thumb, if( predictDepthFile!=null && predictDepthFile.exists() ) predictDepthFile.absolutePath else "" ))
            }
        }
        mRoamView.setScanData(scanModelList,false)
        mRoamView.setOrientation(IRoamControl.Orientation.VERTICAL)
    }

    /**
     * resetKit runs on the roam view before the base class's onDestroyed.
     */
    override fun onDestroyed() {
        findViewById<RoamView>(R.id.roam_view).resetKit()
        super.onDestroyed()
    }
}
