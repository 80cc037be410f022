/*
 * Shows a non-cancelable full-screen dialog while a cloud project downloads, and reports how it
 * closed. On creation it checks the server project id and warns if free storage is short. It then
 * observes ProjectDownloadManager's result for that project and updates the progress bar, tip text
 * and retry button for each status. Every path that closes the dialog sets the exception field
 * before calling dismiss(), and destroy() passes that field to dismissCallback, so null means the
 * download succeeded.
 */
package com.lansaren.android.project.download

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.getAppString
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.ScanModel
import com.lansaren.android.project.download.model.ProjectDownloadInfo
import com.lansaren.android.runDelayed
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.ui.RsDialog
import com.lansaren.android.ui.view.RsUiButton
import com.lansaren.android.ui.view.RsUiProgressBar
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonConfirmDialog

/**
 * 云项目下载前的弹框
 *
 */
class ProjectDownloadDialog(
    context: Context,
    private val downloadInfo: ProjectDownloadInfo,
    private val onScanSuccess : (ScanModel) -> Unit,
    private val dismissCallback : (ProjectDownloadException?) -> Unit
) : RsDialog(context) {

    /**
     * Outcome passed to dismissCallback in destroy(). Each closing path writes it before calling
     * dismiss(), and only the success path resets it to null.
     */
    private var exception : ProjectDownloadException? = null

    /**
     * Kept so destroy() can close the storage warning if it is still showing.
     */
    private var confirmDialog : CommonConfirmDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.base_layout_dialog_project_download
    }

    override fun onCreateContent(view: View) {
        // Back leaves the download and reports ProjectDownloadExistProject to the caller.
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                exception = ProjectDownloadException.ProjectDownloadExistProject
               dismiss()
            }
        })
        // With no server id there is nothing to observe, so the dialog switches to the error state
        // and skips both the storage check and the observer setup.
        if(downloadInfo.projectModel.serverProjectId.isEmpty()) {
            showErrorWithConfirm(ProjectDownloadException.ProjectDownloadIllegalParamException)
            return
        }
        val freeStorageMb = DownloadConstants.freeStorageMb
        RsLog.logDefault("----------------手机剩余空间 $freeStorageMb M")
        // Requires the download size plus a 100 MB margin: a 300 MB download needs at least 400 MB
        // free. The warning appears after one second and does not stop the observer below from
        // being registered.
        if(freeStorageMb < DownloadConstants.bytesToMb(downloadInfo.needDownloadSize) + 100) {
            //需要下载的空间太大
            runDelayed(1000) {
                val layoutRes =
                    if (downloadInfo.projectModel.deviceType == DeviceType.GALOIS) {
                        R.layout.base_layout_dialog_common_confirm_black
                    } else {
                        R.layout.base_layout_dialog_common_confirm
                    }
                confirmDialog = CommonConfirmDialog(context)
                    .setLayoutId(layoutRes)
                    .setTitle(getAppString(R.string.rs_text_storage_check_title))
                    .setContent(String.format(getAppString(R.string.rs_text_storage_check), freeStorageMb))
                    .setOk(getAppString(R.string.rs_text_goto_storage)) {
                        // Choosing to free storage closes the warning and this dialog with
                        // ProjectDownloadStorageShort, then hands the project to
                        // CaptureGlobal.handleProjectFinish. Ignoring leaves the download running.
                        confirmDialog?.dismiss()
                        exception = ProjectDownloadException.ProjectDownloadStorageShort
                        dismiss()
                        CaptureGlobal.handleProjectFinish(downloadInfo.projectModel) {
                        }
                    }
                    .setCancel(getAppString(R.string.rs_text_ignore), null)
                confirmDialog?.show()
            }
        }
        ProjectDownloadManager
            .getDownloadResult(downloadInfo.projectModel.serverProjectId)
            .observe(this) { downloadResult ->
                RsLog.logDefault("downloadResult $downloadResult")
                downloadResult?.let {
                    when (it.downloadStatus) {
                        // Each progress update redraws the bar and restores the normal tip, hiding
                        // any retry button left from an earlier failure.
                        DownloadStatus.DOWNLOADING -> {
                            //更新下载进度
                            updateProgress(downloadInfo)
                            contentView.findViewById<TextView>(R.id.tv_download_tip).text =
                                getAppString(R.string.rs_text_tip_project_download)
                            val retryButton: RsUiButton = contentView.findViewById(R.id.bt_retry)
                            setViewGone(retryButton)
                        }
                        DownloadStatus.SCANSUCCESS -> {
                            // Assumes a scan model is present for this status. The dialog stays
                            // open.
                            onScanSuccess(it.scanModel!!)
                        }
                        DownloadStatus.DOWNLOADFAIL -> {
                            contentView.findViewById<TextView>(R.id.tv_download_tip).text =
                                getAppString(R.string.rs_text_error_project_download)
                            val retryButton: RsUiButton = contentView.findViewById(R.id.bt_retry)
                            showView(retryButton)
                            retryButton.text = getAppString(R.string.rs_text_project_upload_retry)
                            // Retry restarts the download only when a network is connected. Later
                            // statuses come back through this same observer.
                            retryButton.setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(v: View) {
                                    if(!NetWorkUtil.isNetworkConnected(RsBase.application)) {
                                        ToastUtil.showShortMessage(getAppString(R.string.base_error_network))
                                        return
                                    }
                                    ProjectDownloadManager.startDownload(downloadInfo)
                                }
                            })
                            // 93013: 下载时存储空间不足
                            if(it.exception?.code == 93013) {
                                // The storage failure shows a toast, then closes the dialog after
                                // 1.5 s with ProjectDownloadStorageShort instead of offering a
                                // retry.
                                ToastUtil.showShortMessage(getAppString(R.string.rs_text_storage_warning_download))
                                runDelayed(1500){
                                    exception = ProjectDownloadException.ProjectDownloadStorageShort
                                    dismiss()
                                }
                            }
                        }
                        // The stored result is cleared and the final progress is drawn. After 500
                        // ms the dialog closes with a null exception, which the caller reads as
                        // success.
                        DownloadStatus.DOWNLOADSUCCESS -> {
                            //下载成功
                            //更新下载状态
                            ProjectDownloadManager.removeDownloadResult(it.serverProjectId)
                            updateProgress(downloadInfo)
                            runDelayed(500) {
                                ProjectDownloadManager.removeDownloadResult(it.serverProjectId)
                                this.exception = null
                                dismiss()
                            }
                        }
                        else -> {}
                    }
                }
            }
    }

    /**
     * Puts the dialog into a final error state. The retry button becomes a confirm button that
     * only dismisses, and the given exception is what dismissCallback receives.
     */
    fun showErrorWithConfirm(exception : ProjectDownloadException) {
        contentView.findViewById<TextView>(R.id.tv_download_tip).text =
            getAppString(R.string.rs_text_error_project_download2)
        val retryButton : RsUiButton = contentView.findViewById(R.id.bt_retry)
        showView(retryButton)
        retryButton.text = getAppString(R.string.rs_text_confirm)
        this.exception = exception
        retryButton.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })
    }


    /**
     * Progress is the downloaded share in percent, using integer division: (total - remaining) *
     * 100 / total. For example, total 200 and remaining 50 give 150 * 100 / 200 = 75. The label
     * shows downloaded/total as formatted by FileUtils2.
     */
    fun updateProgress(downloadInfo : ProjectDownloadInfo) {
        val progress =
            (downloadInfo.totalDownloadSize - downloadInfo.needDownloadSize.toLong()) * 100 / (downloadInfo.totalDownloadSize)
        contentView.findViewById<RsUiProgressBar>(R.id.progress_bar)
            .progress = progress.toInt()
        contentView.findViewById<TextView>(R.id.tv_download_size).text =
            "(${FileUtils2.formatSize(downloadInfo.totalDownloadSize-downloadInfo.needDownloadSize)}/${FileUtils2.formatSize(downloadInfo.totalDownloadSize)})"
    }

    override fun onWindowCreated(window: Window?) {
        super.onWindowCreated(window)
        // Hides the status bar and lays out the content as if the status bar were absent.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * Closes a storage warning that is still showing, then reports the recorded outcome to
     * dismissCallback before the base cleanup runs.
     */
    override fun destroy() {
        if(confirmDialog?.isShowing() == true) {
            confirmDialog?.dismiss()
        }
        dismissCallback(exception)
        super.destroy()
    }

    /**
     * Neither a back press nor a touch outside counts as a cancel, so the dialog closes only
     * through the paths that set an outcome.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }
}
