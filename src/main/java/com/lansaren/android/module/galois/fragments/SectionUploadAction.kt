/*
 * Callback bound to one StateResult whose data is a section id. It first creates the server
 * project for the current project and, on success, uploads that section's zip from the local
 * project's derived folder. The call ends silently if there is no project value, createProject
 * returns non-null, or no local project directory exists.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.StateResult
import com.lansaren.android.project.ProjectFileManager
import com.ellario.android.viewmodel.ProjectUploadVModel
import java.io.File

/**
 * 上传已有项目数据准备传入的sectionId的上传操作
 */
internal class SectionUploadAction(private val result: StateResult<String>, private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        RsLog.logDefault("伽罗华边拍边上传准备服务端id为空" + result.data + ".zip，开始创建")
        val projectModel = port.projectDataModel.projectLiveData().value ?: return
        // 返回null表示服务端项目创建成功
        if (CaptureGlobal.createProject(projectModel) == null) {
            RsLog.logDefault("伽罗华边拍边上传创建服务端id创建成功")
            val projectDir = ProjectFileManager.getExistingProjectDir(projectModel.projectId)
                ?: return
            val projectPath = projectDir.absolutePath
            if (projectPath != null) {
                // For data "s1" the file is <projectDir>/derived/s1.zip; data must be non-null
                // here or the !! throws.
                ProjectUploadVModel.uploadGaloisZip(
                    projectModel.serverProjectId,
                    result.data!!,
                    File("$projectPath/derived/${result.data}.zip")
                )
            }
        }
    }
}
