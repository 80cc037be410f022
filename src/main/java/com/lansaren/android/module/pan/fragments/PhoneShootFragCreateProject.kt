/*
 * Registers the project through CaptureGlobal and, only when that returns no exception, hands the
 * project's server id to the phone-shoot view model.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException

class PhoneShootFragCreateProject(
    private val project: ProjectModel,
    private val frag: PhoneShootFrag,
) : Function0<Unit> {
    override fun invoke() {
        val exception: RsException? = CaptureGlobal.createProject(project)
        // A non-null result counts as failure: the code writes a log line and returns, so the view
        // model gets no id.
        if (exception != null) {
            RsLog.logDefault("进入手机拍项目创建失败")
            return
        }
        frag.phoneShootVModel.setServerProjectId(project.serverProjectId)
    }
}
