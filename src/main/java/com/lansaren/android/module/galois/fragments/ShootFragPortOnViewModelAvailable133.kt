/*
 * Uploads the project's shoot log and device log, creating the project first when it has no id
 * yet. It hands the project to CaptureGlobal only when the network is usable; otherwise it shows a
 * disconnected toast.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.module.galois.R
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.ProjectUploadVModel

class `onViewModelAvailable$13$3`(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        if (port.getProjectDataModelOf().projectId.isNullOrEmpty()) {
            // A null or empty projectId means the project has not been created; the nested action
            // creates it before uploading, and runs wrapped by runLoggedSafely.
            runLoggedSafely(`onViewModelAvailable$13$3$1`(port))
        } else {
            ProjectUploadVModel.run {
                uploadShootLog(
                    port.getProjectDataModelOf().projectId,
                )
                uploadGaloisLog(
                    port.getProjectDataModelOf().galoisLogPath,
                    port.getProjectDataModelOf().project.deviceInfo?.deviceId ?: "",
                )
            }
        }

        // This check runs after either upload branch, and a connection that isLansarenDevice flags
        // counts as disconnected.
        if (NetWorkUtil.isNetworkConnected(port.requireContext()) &&
            !NetWorkUtil.isLansarenDevice(port.requireContext())
        ) {
            CaptureGlobal.canHandleProject(
                port.getProjectDataModelOf().project,
            )
            port.shootFailDialog?.dismiss2()
        } else {
            ToastUtil.showShortMessage(port.getString(R.string.rs_text_net_disconnected))
        }
    }
}
