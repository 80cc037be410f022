/*
 * Launches the capture page for a project shown in ProjectListFragment, following the same steps
 * on each call. It resets a per-project preference flag, shows a loading dialog that cannot be
 * cancelled, and updates the stored local status. It then builds a ShootConfig from the project
 * and flags and calls RsCapture.openShoot. The OpenShotResultCallback receives the dialog, so the
 * capture result decides when it closes.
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
class OpenShotPageAction3(
    private val serverData: ProjectModel,
    private val fragment: ProjectListFragment,
    private val isFromNewProject: Boolean,
    private val checkLocal: Boolean,
    private val hasProjectOuter: Boolean,
    private val serverVerify: Boolean,
    private val toNamePage: Boolean
) : () -> Unit {
    override fun invoke() {
        SPUtils.put("already_detect_upload_suspend" + serverData.serverProjectId, false)
        val loadingDialog = CommonLoadingDialog1(fragment.requireContext()).apply {
            setCancelable(false)
            setDesc(fragment.getString(R.string.pan_loading)).show2()
        }
        // Runs before openShoot, so the local status is already updated when capture starts.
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
        // Set once openShoot has been called, so the fragment sees the flag when it next resumes.
        fragment.needRefreshWhenResume = true
    }
}
