/*
 * Used when the project has no id: registers the project with CaptureGlobal.createProject, then
 * uploads its shoot log and device log. It reads projectId again after the project is created.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.ellario.android.viewmodel.ProjectUploadVModel

class `onViewModelAvailable$14$3$1`(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        CaptureGlobal.createProject(port.getProjectDataModelOf().project)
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
}
