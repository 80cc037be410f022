/*
 * Opens the capture page for a project listed in ProjectListFragment. On invoke it clears a
 * per-project preference flag, shows a loading dialog that cannot be cancelled, and updates the
 * local project status. It then builds a ShootConfig from the project and the constructor flags
 * and passes it to RsCapture.openShoot. An OpenShotResultCallback receives the dialog and
 * dismisses it later. Finally the fragment is flagged to refresh on its next resume.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.capture.RsCapture
import com.lansaren.android.capture.ShootConfig
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.widget.CommonLoadingDialog1
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.net.NetWorkAddressConfig

@Suppress("ktlint:standard:filename")
class OpenShotPageAction(
    private val serverData: ProjectModel,
    private val fragment: ProjectListFragment,
    private val isFromNewProject: Boolean,
    private val checkLocal: Boolean,
    private val hasProjectOuter: Boolean,
    private val serverVerify: Boolean,
    private val toNamePage: Boolean
) : () -> Unit {
    override fun invoke() {
        // The key is the flag name followed by the server project id, so each project is reset on
        // its own; for example, id 42 gives "already_detect_upload_suspend42".
        SPUtils.put("already_detect_upload_suspend" + serverData.serverProjectId, false)
        val loadingDialog = CommonLoadingDialog1(fragment.requireContext()).apply {
            setCancelable(false)
            setDesc(fragment.getString(R.string.pan_loading)).show2()
        }
        ProjectDataManager.updateLocalProjectStatus(serverData, serverData.isActive, isFromNewProject)
        val shootConfig = ShootConfig.Builder()
            .projectId(serverData.serverProjectId)
            .localProjectId(serverData.projectId)
            .checkStatus(false)
            .checkLocal(checkLocal)
            .orientation(if (Debug.isGaloisOrientationSwitchEnabled() && serverData.deviceType == DeviceType.GALOIS) 1 else 2)
            .sectionEnable(Debug.isAlwaysDisabled())
            .hasProjectOuter(hasProjectOuter)
            .serverVerify(serverVerify)
            .setIsAli(NetWorkAddressConfig.getRegion() == "ali")
            .setCanCaptureByDifferentGalois(true)
            .setToNamePage(toNamePage)
            .setServerModelData(serverData)
            .setFromNewProject(isFromNewProject)
            .build()
        RsCapture.openShoot(
            shootConfig,
            OpenShotResultCallback(
                loadingDialog,
                serverData,
                fragment,
                serverVerify,
                hasProjectOuter,
                toNamePage
            )
        )
        fragment.needRefreshWhenResume = true
    }
}
