/*
 * Guards and drives the download of a project from the server. It checks connectivity and whether
 * the project can be downloaded, shows a bottom dialog with the size to fetch, and starts the
 * download through ProjectDownloadManager once the user confirms. tryShowProjectDownloadInfo keeps
 * its state in local variables that its nested functions share, so each call has its own dialog,
 * fetched info, error and timing values. Background callbacks go through postWrapped before they
 * touch the dialog. Progress is reported as Event values to the one registered EventHandler, and
 * setEventHandler also subscribes to the manager's results so that success and failure toasts are
 * shown in one place.
 */
package com.lansaren.android.project.download

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.getAppString
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.model.ShowNotificationRequest
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.download.listener.ProjectDownloadListener
import com.lansaren.android.project.download.model.ProjectDownloadInfo
import com.lansaren.android.project.download.model.ProjectDownloadParam
import com.lansaren.android.project.download.model.ProjectDownloadResult
import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil

/**
 * 下载项目工具类，
 * 辅助做下载前检测、下载提示等工作
 */
object ProjectDownloadHelper {
    val instance get() = this

    /**
     * Each subclass passes its own param up as projectDownloadParam, so a handler can read the
     * param without matching the concrete type.
     */
    sealed class Event(val projectDownloadParam: ProjectDownloadParam) {
        data class OnShowDownloadDialog(val param: ProjectDownloadParam) :
            Event(param)

        data class OnClickToDownload(val param: ProjectDownloadParam) :
            Event(param)

        data class OnCancelToDownload(val param: ProjectDownloadParam) :
            Event(param)

        data class OnShowFileNotCompleteDialog(val param: ProjectDownloadParam) :
            Event(param)

        data class OnDismissFileNotCompleteDialog(val param: ProjectDownloadParam) :
            Event(param)

        /**
         * Raised from the listener in confirmDownload when a started download ends; fileSize and
         * scanCount come from the info stored in applyCheck, and duration is taken from
         * onDownloadStart to the error or completion callback.
         */
        data class OnDownloadResult(
            val param: ProjectDownloadParam,
            val success: Boolean,
            val fileSize: Long,
            val duration: Long,
            val scanCount: Int
        ) :
            Event(param)
    }

    abstract class EventHandler {
        abstract fun handleEvent(event: Event)
    }

    /**
     * Only one handler is kept; a later setEventHandler replaces it, and events raised while it is
     * null are dropped by the safe calls.
     */
    private var eventHandler: EventHandler? = null

    fun setEventHandler(eventHandler: EventHandler) {
        this.eventHandler = eventHandler
        // 统一处理下载成功或失败的提示
        ProjectDownloadManager.downloadResult.observeForever {
            onDownloadResult(it)
        }
    }

    private fun onDownloadResult(downloadResult: ProjectDownloadResult?) {
        // A null result falls into the empty else branch, as does every status other than the two
        // handled here.
        when (downloadResult?.downloadStatus) {
            DownloadStatus.DOWNLOADFAIL -> {
                // The server id is mapped to the local id that onDownloadStart stores with
                // projectIdMapToLocal; if no local project is found, the method returns before any
                // toast or notification.
                val renderProjectModel = ProjectDataManager.getProjectModel(
                    ProjectDataManager.getMappedProjectId(
                        downloadResult.serverProjectId
                    )
                ) ?: return
                // Both the toast and the system notification are skipped while capture is running,
                // so a failure during capture produces no message from this method.
                if (!CaptureGlobal.isRunning()) {
                    ToastUtil.showShortMessage(getAppString(R.string.rs_text_toast_project_download_fail))
                    CaptureGlobal.showNotification(
                        ShowNotificationRequest(
                            getAppString(R.string.rs_text_title_notification_project_download_fail),
                            getAppString(R.string.rs_text_push_project_download_fail).format(
                                renderProjectModel.projectName
                            )
                        )
                    )
                }
            }

            DownloadStatus.DOWNLOADSUCCESS -> {
                if (!CaptureGlobal.isRunning()) {
                    ToastUtil.showShortMessage(getAppString(R.string.rs_text_toast_project_download_success))
                }
            }

            else -> {

            }
        }
    }


    /**
     * 是否正在下载
     */
    fun isProjectDownloading(serverProjectId: String) =
        ProjectDownloadManager.isProjectDownloading(serverProjectId)

    /**
     * 进入项目
     */
    fun handleProjectEnter(activity: Activity, model: ProjectModel?) {
    }

    /**
     * Only a download project whose status is not DOWNLOADSUCCESS reaches the dialog; for such a
     * project, missing download info is treated as an error and the activity is backed out.
     */
    fun onEnterProject(
        activity: Activity, projectModel: ProjectModel,
        onScanSuccess: (ScanModel) -> Unit, onDismiss: () -> Unit
    ) {
        RsLog.logDefault(
            "onEnterProject ${projectModel.serverProjectId} isDownloadProject = ${projectModel.isDownloadProject}"
        )
        if (!projectModel.isDownloadProject) {
            //非下载的项目不做处理
            return
        }
        //1.获取项目的下载状态
        val downloadStatus = ProjectDataManager.getProjectDownloadStatus(projectModel.serverProjectId)
        RsLog.logDefault(
            "onEnterProject ${projectModel.serverProjectId} ${projectModel.projectId} projectDownloadStatus = $downloadStatus"
        )
        if (downloadStatus == DownloadStatus.DOWNLOADSUCCESS) {
            //下载成功，不做处理
            return
        }
        val downloadInfo = ProjectDownloadManager.getDownloadInfo(projectModel.serverProjectId)
        if (downloadInfo == null) {
            ToastUtil.showShortMessage(activity.getString(R.string.rs_text_tip_error_when_enter))
            activity.onBackPressed()
            return
        }
        // The trailing lambda gets a non-null value when the dialog ends because of a problem;
        // then the page is closed before onDismiss runs, otherwise onDismiss runs alone.
        ProjectDownloadDialog(
            activity, downloadInfo,
            onScanSuccess = onScanSuccess
        ) {
            if(it != null) {
                RsLog.logDefault("下载项目遇到问题，需要退出页面 $it")
                activity.onBackPressed()
            }
            onDismiss()
        }.show3()
    }

    /**
     * 先做下载前的检测,检测通过弹出下载弹窗（负责弹窗UI展示，并点击下载后的逻辑处理）
     * 步骤：
     * 1.检测网络连通性，是否能够下载
     * 2.检测项目是否可下载，并获取下载信息
     * 2.1 如果获取下载信息失败，弹窗提示网络不好，点击按钮可重试
     * 2.2 如果获取下载信息成功，弹窗中展示需要下载的文件大小
     * 2.3 如果项目文件还未准备好，则改为展示文件未准备好的弹窗
     * 3.点击下载时检测是否有下载中的项目，没有则开始下载
     * @param onShowDownloadDialogResult 弹窗的展示结果，失败时回传异常
     * @param onConfirmToDownload 开始下载后回调
     */
    fun tryShowProjectDownloadInfo(
        context: Context, projectDownloadParam: ProjectDownloadParam,
        onShowDownloadDialogResult: (RsException?) -> Unit,
        onConfirmToDownload: (ProjectDownloadInfo) -> Unit
    ) {
        // A device that isLansarenDevice matches is rejected as if offline, and the caller receives
        // code 400022.
        if (!NetWorkUtil.isNetworkConnected(RsBase.application) || NetWorkUtil.isLansarenDevice(RsBase.application)) {
            //1.检测网络连通性，是否能够下载
            val errorMsg = getAppString(R.string.rs_text_net_disconnected)
            ToastUtil.showShortMessage(errorMsg)
            onShowDownloadDialogResult(RsException(400022, errorMsg))
            return
        }
        // These locals are the shared state of one dialog session: applyCheck and the listener
        // callbacks write them and confirmDownload reads them, and they live as long as the
        // closures holding them are referenced.
        var projectDownloadInfo: ProjectDownloadInfo? = null//获取到的下载信息
        // True while the download info is being fetched; it drives the dialog's loading view and
        // makes confirmDownload ignore taps. It starts with no value, which the == true check in
        // confirmDownload treats like false.
        val isDownloadingProjectInfo = MutableLiveData<Boolean>()
        var downloadProjectException: RsException? = null//获取校验信息的异常
        var downloadScanCount = 0
        var downloadSize: Long = 0
        // Set at entry and reset in onDownloadStart, so an error reported before onDownloadStart
        // is timed from the moment this method ran.
        var downloadStartTime = System.currentTimeMillis()
        var downloadDuration: Long = 0

        // Raises OnShowFileNotCompleteDialog before the dialog is built and
        // OnDismissFileNotCompleteDialog from destroy, so a handler sees the two as a pair
        // whichever button closes the dialog.
        fun showFileNotCompleteDialog() {
            eventHandler?.handleEvent(
                Event.OnShowFileNotCompleteDialog(
                    projectDownloadParam
                )
            )

            object : RsUiCommonBottomLightDialog(context) {
                override fun destroy() {
                    super.destroy()
                    eventHandler?.handleEvent(
                        Event.OnDismissFileNotCompleteDialog(
                            projectDownloadParam
                        )
                    )
                }
            }.withTitle(getAppString(R.string.rs_text_title_dialog_download_fail))
                .withDesc(getAppString(R.string.rs_text_desc_dialog_download_fail))
                .withCloseButton(false) {
                    it.dismiss3()
                }
                .withCancelable(true)
                .withCancelButton("") {}
                .withConfirmButtonVisible(getAppString(R.string.rs_text_confirm), true) {
                    it.dismiss3()
                }.show3()
        }

        // Runs through checkResult with one of three outcomes. An empty scan list, or error code
        // 400006 or 80002, replaces the download dialog with the file-not-complete dialog. Any
        // other error keeps the dialog open in a retry state. A non-empty result stores the info
        // and turns the confirm button into the download button.
        fun applyCheck(dialog: RsUiCommonBottomLightDialog, info: ProjectDownloadInfo?, e: RsException?) {
            if (e == null) {
                // Only a scan list that is present and empty counts as not ready; a null list
                // makes this false and takes the success branch.
                if (info?.projectModel?.scanModels?.isEmpty() == true) {
                    //扫描列表为空，项目内容未准备好
                    dialog.dismiss3()
                    showFileNotCompleteDialog()
                } else {
                    projectDownloadInfo = info
                    downloadProjectException = null
                    // Clearing the loading flag here is what lets the next confirm tap get past
                    // the first check in confirmDownload. postValue applies the value only when
                    // the main thread next handles it, so a read of value just before that still
                    // sees true.
                    isDownloadingProjectInfo.postValue(false)
                    downloadSize = info!!.needDownloadSize
                    downloadScanCount = info.downloadScanCount
                    dialog.updateConfirmText(
                        getAppString(R.string.rs_text_project_download_dialog_bt).format(
                            FileSizeUtils.formatSize(
                                projectDownloadInfo!!.needDownloadSize
                            )
                        )
                    )
                    val leisureSpace = DownloadConstants.freeStorageMb
                    RsLog.logDefault("----------------手机剩余空间 ${leisureSpace} M")

                    // 剩余空间不足下载所需大小加100M
                    if (leisureSpace < DownloadConstants.bytesToMb(
                            projectDownloadInfo!!.needDownloadSize
                        ) + 100
                    ) {
                        ToastUtil.showShortMessage(getAppString(R.string.rs_text_storage_warning_download))
                    }
                }
            } else {
                if (e.code == 400006 || e.code == 80002) {
                    dialog.dismiss3()
                    showFileNotCompleteDialog()
                } else {
                    // For any other error the dialog stays open and the exception is kept, so the
                    // next confirm tap goes through downloadPrepare again instead of starting a
                    // download.
                    isDownloadingProjectInfo.postValue(false)
                    downloadProjectException = e
                    ToastUtil.showShortMessage(getAppString(R.string.rs_text_firmware_check_netWork))
                    dialog.updateConfirmText(getAppString(R.string.rs_text_project_download_dialog_bt2))
                }
            }
        }

        fun checkResult(dialog: RsUiCommonBottomLightDialog, info: ProjectDownloadInfo?, e: RsException?) {
            postWrapped {
                applyCheck(dialog, info, e)
            }
        }

        // Called from the checkDownloadable callback. On error the dialog is never shown: the
        // message is toasted, with a default text for code 80001 when the message is empty, and
        // handed to onShowDownloadDialogResult. On success the dialog is shown in loading state
        // with a blank confirm label, and checkFileComplete is started without waiting for that
        // posted block.
        fun afterPrepare(dialog: RsUiCommonBottomLightDialog, e: RsException?) {
            if (e != null) {
                postWrapped {
                    when (e.code) {
                        80001 -> {
                            if (e.msg.isNotEmpty()) {
                                ToastUtil.showShortMessage(e.msg)
                            } else {
                                ToastUtil.showShortMessage(getAppString(R.string.capture_project_empty))
                            }
                        }

                        else -> {
                            ToastUtil.showShortMessage(e.msg)
                        }
                    }
                    onShowDownloadDialogResult(e)
                }
            } else {
                postWrapped {
                    onShowDownloadDialogResult(null)
                    dialog.show3()
                    isDownloadingProjectInfo.postValue(true)
                    dialog.updateConfirmText("")
                    eventHandler?.handleEvent(
                        Event.OnShowDownloadDialog(
                            projectDownloadParam
                        )
                    )
                }
                // The outcome is handed to checkResult, which sends it through postWrapped, the
                // same path used above to show the dialog, before applyCheck updates the dialog.
                ProjectDownloadManager.checkFileComplete(
                    projectDownloadParam
                ) { info, ex ->
                    checkResult(dialog, info, ex)
                }
            }
        }

        // Used for the first check and again for each retry after a fetch error; every call reruns
        // checkDownloadable and, on success, shows the dialog and fetches the file info again.
        fun downloadPrepare(dialog: RsUiCommonBottomLightDialog) {
            ProjectDownloadManager.checkDownloadable(
                projectDownloadParam
            ) {
                afterPrepare(dialog, it)
            }
        }

        // The checks run in a fixed order: a fetch in progress, a stored fetch error (which starts
        // a retry), no network, then another project already downloading. Each failed check
        // returns and leaves the dialog open.
        fun confirmDownload(dialog: RsUiCommonBottomLightDialog) {
            //1.检测是否处于下载中，是不是在检查项目
            if (isDownloadingProjectInfo.value == true) {
                return
            }
            //2.如果之前获取下载信息时，异常了，那么重新触发下载信息，在loading中
            if (downloadProjectException != null) {
                downloadPrepare(dialog)
                return
            }

            // Only connectivity is checked here. Unlike the first check, a device that
            // isLansarenDevice matches is not rejected at this point.
            if (!NetWorkUtil.isNetworkConnected(RsBase.application)) {
                ToastUtil.showShortMessage(getAppString(R.string.using_camera_wifi))
                return
            }
            //3.检测是否有下载中的项目
            if (ProjectDownloadManager.hasDownloadingProject()) {
                ToastUtil.showShortMessage(getAppString(R.string.rs_text_toast_has_project_in_downloading))
                return
            }
            val info = projectDownloadInfo!!
            //4.关闭弹窗，开始下载
            dialog.dismiss3()
            eventHandler?.handleEvent(
                Event.OnClickToDownload(
                    projectDownloadParam
                )
            )
            // The listener unregisters itself in both end callbacks, so it stops receiving notices
            // after its first error or completion.
            val downloadListener = object : ProjectDownloadListener {
                override fun onDownloadError(
                    projectDownloadInfo: ProjectDownloadInfo,
                    rsException: RsException
                ) {
                    RsLog.logDefault(
                        "项目下载" + "${projectDownloadInfo.projectModel.offLineId} ${projectDownloadInfo.projectModel.serverProjectId} onFail $rsException"
                    )
                    ProjectDownloadNoticeCenter.unregisterListener(
                        projectDownloadInfo.projectModel.serverProjectId,
                        this
                    )
                    downloadDuration = System.currentTimeMillis() - downloadStartTime
                    eventHandler?.handleEvent(
                        Event.OnDownloadResult(
                            param = projectDownloadParam,
                            success = false,
                            fileSize = downloadSize,
                            duration = downloadDuration,
                            scanCount = downloadScanCount
                        )
                    )
                }

                override fun onDownloadStart(projectDownloadInfo: ProjectDownloadInfo) {
                    RsLog.logDefault(
                        "项目下载" + "${projectDownloadInfo.projectModel.offLineId} ${projectDownloadInfo.projectModel.serverProjectId} onStart"
                    )

                    // Restarting the clock here makes duration leave out the time between the
                    // confirm tap and the actual start.
                    downloadStartTime = System.currentTimeMillis()
                    //需要更新本地数据的下载标记，否则进入项目会判断失败。
                    projectDownloadInfo.projectModel.isDownloadProject = true
                    // Each scan is flagged as downloaded before the model is saved. Then the
                    // server id is mapped to offLineId, and onDownloadResult relies on that
                    // mapping to find the project name for its failure notification.
                    val serverProjectId = projectDownloadInfo.projectModel.serverProjectId
                    projectDownloadInfo.projectModel.scanModels.forEach {
                        ProjectDataManager.setScanIsFromDownload(serverProjectId, it.scanId)
                    }
                    // 下载文件的项目需要去生成矩阵
                    ProjectDataManager.updateDownloadMatrixFlag(
                        projectDownloadInfo.projectModel.serverProjectId,
                        false
                    )
                    ProjectDataManager.saveProject(
                        "下载项目文件",
                        projectDownloadInfo.projectModel
                    )
                    // 将服务端的 projectId 映射为下载的本地 id
                    ProjectDataManager.projectIdMapToLocal(
                        projectDownloadInfo.projectModel.serverProjectId,
                        projectDownloadInfo.projectModel.offLineId
                    )
                    // onConfirmToDownload runs only once the download has actually started, not
                    // when confirm is tapped, and it goes through postWrapped.
                    postWrapped {
                        onConfirmToDownload(projectDownloadInfo)
                    }
                }

                override fun onDownloadComplete(projectDownloadInfo: ProjectDownloadInfo) {
                    RsLog.logDefault(
                        "项目下载" + "${projectDownloadInfo.projectModel.offLineId} ${projectDownloadInfo.projectModel.serverProjectId} onSuccess"
                    )
                    ProjectDownloadNoticeCenter.unregisterListener(
                        projectDownloadInfo.projectModel.serverProjectId,
                        this
                    )
                    downloadDuration = System.currentTimeMillis() - downloadStartTime
                    eventHandler?.handleEvent(
                        Event.OnDownloadResult(
                            param = projectDownloadParam,
                            success = true,
                            fileSize = downloadSize,
                            duration = downloadDuration,
                            scanCount = downloadScanCount
                        )
                    )
                }
            }
            // The listener is registered before startDownload, so it is already in place when the
            // first notice for this serverProjectId arrives.
            ProjectDownloadNoticeCenter.registerListener(
                info.projectModel.serverProjectId,
                downloadListener
            )
            ProjectDownloadManager.startDownload(info)
        }

        // Building the dialog does not show it; downloadPrepare, through afterPrepare, decides
        // whether show3 is called. The close button dismisses the dialog and raises
        // OnCancelToDownload, while the cancel button has no text and does nothing.
        RsUiCommonBottomLightDialog(context)
            .withTitle(getAppString(R.string.rs_text_project_download_dialog_title))
            .withDesc(getAppString(R.string.rs_text_project_download_dialog_desc))
            .withCloseButton(true) {
                it.dismiss3()
                eventHandler?.handleEvent(
                    Event.OnCancelToDownload(
                        projectDownloadParam
                    )
                )
            }.withLoading(isDownloadingProjectInfo)
            .withCancelable(true)
            .withCancelButton("") {}
            .withConfirmButtonVisible("", true) {
                confirmDownload(it)
            }.let {
                downloadPrepare(it)
            }
    }
}
