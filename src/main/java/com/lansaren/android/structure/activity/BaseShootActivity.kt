/*
 * Hosts an opened project. onCreate reads a key from the "projectDataHandler" intent extra, looks
 * up the matching model in ProjectDataManager and starts CaptureGlobal. When the activity is
 * really finishing, onDestroy stops capture, requests garbage collection, clears the stored
 * project data for the key and passes the model to ProjectDownloadHelper. createProject and
 * onProjectInit drive creation and download, and report back through callbacks and the two open
 * hooks.
 */
package com.lansaren.android.structure.activity

import android.os.Bundle
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.download.ProjectDownloadHelper
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog

/**
 *   打开项目承载页基类
 */
open class BaseShootActivity : BaseActivity() {
    var projectModel: ProjectModel? = null

    /**
     * Empty when the intent carries no extra; projectModel then stays null until onProjectInit
     * sets it.
     */
    var projectKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stringExtra = intent.getStringExtra("projectDataHandler")
        projectKey = stringExtra ?: ""
        RsLog.logDefault("----------$this projectDataHandler = $projectKey")
        if (projectKey.isNotEmpty()) {
            projectModel =
                ProjectDataManager.getProjectData(projectKey)
        }
        CaptureGlobal.instance.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Returns early when the activity is destroyed without finishing, such as a recreation, so
        // capture and project data stay in place for the new instance.
        if(!isFinishing) return
        CaptureGlobal.instance.stop(CaptureGlobal.instance.isDefaultEnabled())
        try {
            RsLog.logDefault("-----gc----- start")
            System.gc()
            RsLog.logDefault("-----gc----- end")
        } catch (e: Exception) {
            RsLog.logDefault("-----gc-----e = ${e.message}")
        }
        ProjectDataManager.clearProjectData(projectKey)
        ProjectDownloadHelper.instance.handleProjectEnter(this, projectModel)
    }

    /**
     * The dialog is shown before the work starts. The exception, or null on success, is passed to
     * the callback after the dialog is dismissed. A toast follows only on failure.
     */
    fun createProject(projectModel: ProjectModel, createResult: (RsException?) -> Unit) {
        val downloadDialog = CommonLoadingDialog(this).setDesc("创建项目中").also {
            it.show2()
        }
        runLoggedSafely {
            val exception =
                CaptureGlobal.instance.createProject(projectModel)
            postWrapped {
                downloadDialog.dismiss2()
                createResult(exception)
                if (exception != null) {
                    ToastUtil.showShortToast(exception.msg)
                }
            }
        }
    }

    open fun onDownloadDialogDismiss() {
        RsLog.logDefault("-------onDownloadDialogDismiss")
    }

    /**
     * Replaces whatever model onCreate looked up, so the later cleanup in onDestroy hands this one
     * to ProjectDownloadHelper.
     */
    fun onProjectInit(projectModel: ProjectModel) {
        this.projectModel = projectModel
        ProjectDownloadHelper.instance.onEnterProject(this, projectModel,
            { scanModel ->
                onScanDownloadSuccess(scanModel)
            },
            { onDownloadDialogDismiss() }
        )
    }

    open fun onScanDownloadSuccess(scanModel: ScanModel) {
        // The !! throws if no project model has been set. The index is -1 when the scan is not in
        // the list, and it is only logged.
        val index = projectModel!!.scanModels.indexOfFirst {
            it.scanId == scanModel.scanId
        }
        RsLog.logDefault("-------onScanDownloadSuccess ${scanModel.scanId} $index")
    }
}
