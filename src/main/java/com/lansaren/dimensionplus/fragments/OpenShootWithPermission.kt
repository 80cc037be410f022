/*
 * Zero-argument action that starts capture for a project. It clears a per-project flag in shared
 * preferences, shows a loading dialog that cannot be cancelled, and updates the local project
 * status. It then builds a ShootConfig from the project model and the constructor flags and calls
 * RsCapture.openShoot. The loading dialog is not closed here but handed to OpenShotResultCallback
 * along with the verify, outer-project and name-page flags.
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

/**
 * 打开拍摄
 */
class OpenShootWithPermission(private val serverData: ProjectModel,
                              private val fragment: ProjectListFragment,
                              private val isFromNewProject: Boolean,
                              private val checkLocal: Boolean,
                              private val hasProjectOuter: Boolean,
                              private val serverVerify: Boolean,
                              private val toNamePage:Boolean) : Function0<Unit> {
    override fun invoke() {
        // 每次都重置
        SPUtils.put(
            "already_detect_upload_suspend" + serverData.serverProjectId,
            false
        )
        val dialog = CommonLoadingDialog1(fragment.requireContext()).also {
            it.setCancelable(false)
            it.setDesc(fragment.getString(R.string.pan_loading)).show2()
        }
        ProjectDataManager.updateLocalProjectStatus(
            serverData, serverData.isActive, isFromNewProject
        )
        val disableSection = Debug.isAlwaysDisabled()

        // Orientation is 1 only when the debug switch is on and the device type is GALOIS; a
        // GALOIS project with the switch off, or any other device, gets 2.
        val config = ShootConfig.Builder().projectId(serverData.serverProjectId)
            .localProjectId(serverData.projectId).checkStatus(false).checkLocal(checkLocal).orientation(
                if (Debug.isGaloisOrientationSwitchEnabled() && serverData.deviceType == DeviceType.GALOIS) 1 else 2
            )
            .sectionEnable(disableSection).hasProjectOuter(hasProjectOuter)
            .serverVerify(serverVerify)
            .setIsAli(NetWorkAddressConfig.getRegion() == "ali") // 拍摄时可使用不同的电子云台
            .setCanCaptureByDifferentGalois(true)
            .setToNamePage(toNamePage)
            .setServerModelData(serverData)
            .setFromNewProject(isFromNewProject).build()
        RsCapture.openShoot(
            config, OpenShotResultCallback(dialog, serverData, fragment, serverVerify, hasProjectOuter, toNamePage)
        )
        // This is set right after openShoot returns, not inside the result callback.
        fragment.needRefreshWhenResume = true
    }

}
