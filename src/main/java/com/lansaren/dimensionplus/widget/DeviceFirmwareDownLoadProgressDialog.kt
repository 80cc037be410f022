/*
 * Shows a bottom dialog that downloads a list of online firmware packages to local files and
 * reports progress and the outcome. Callers configure it through the chained setters before the
 * content view is created. onContentViewCreated then starts downloadOnlineFirmware, which for each
 * firmware first asks the gateway for a ROM URL, then downloads the file, writes it and pushes a
 * percentage into updateProgress. The progress bar's finishCallBack hands over to
 * showDownloadResult, which turns the dialog into a success or retry screen and sets
 * downloadSuccess. contentView2 is the root view that updateProgress needs, so progress sent
 * before view creation is dropped.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.mine.device.DeviceUpdateManager
import com.lansaren.dimensionplus.model.ServerFirmwareVersionModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.utils.FontManager
import com.lansaren.dimensionplus.view.DeviceUpdateProgressBar
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import okhttp3.ResponseBody
import retrofit2.Response

class DeviceFirmwareDownLoadProgressDialog(context: Context) : RsDialog(context) {
    /**
     * Read-only view of _downloadSuccess; it stays false until a success result is shown, and a
     * failure result sets it back to false.
     */
    val downloadSuccess: Boolean
        get() = _downloadSuccess

    private var onCancelCallback: (() -> Unit)? = null
    /**
     * Called only when a success result is shown; only a true return switches the bottom button to
     * the update action.
     */
    private var updateAvailableCheck: (() -> Boolean)? = null
    private var onGoUpdateCallback: (() -> Unit)? = null
    private var deviceInfo: DeviceInfo? = null
    /**
     * Read in onContentViewCreated and again on retry; null starts no download and shows no
     * result, and an empty list shows success at once.
     */
    var needDownloadFirmware: MutableList<ServerFirmwareVersionModel.FirmwareModel>? = null
    /**
     * Root view saved on creation; null until then, so updateProgress does nothing before the view
     * exists.
     */
    var contentView2: View? = null

    private var _downloadSuccess = false // 下载是否成功

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_device_firmware_download_progress
    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    fun setOnCancelCallback(block: () -> Unit): DeviceFirmwareDownLoadProgressDialog {
        onCancelCallback = block
        return this
    }

    fun setOnGoUpdateCallback(block: () -> Unit): DeviceFirmwareDownLoadProgressDialog {
        onGoUpdateCallback = block
        return this
    }

    /**
     * Must run before the content view is created, because onContentViewCreated reads the list
     * only then; deviceInfo picks the package path type, with GALOIS used when it is unset.
     */
    fun setDeviceAndFirmwareList(
        deviceInfo: DeviceInfo, needDownloadFirmware: MutableList<ServerFirmwareVersionModel.FirmwareModel>
    ): DeviceFirmwareDownLoadProgressDialog {
        this.deviceInfo = deviceInfo
        this.needDownloadFirmware = needDownloadFirmware
        return this
    }

    fun setUpdateAvailableCheck(block: () -> Boolean): DeviceFirmwareDownLoadProgressDialog {
        updateAvailableCheck = block
        return this
    }

    /**
     * 下载列表中的在线固件
     * @param firmwareList MutableList<ServerFirmwareVersionModel.FirmwareModel>
     */
    private fun downloadOnlineFirmware(firmwareList: MutableList<ServerFirmwareVersionModel.FirmwareModel>) {
        // 获取工作目录
        val projectDir = ProjectFileManager.getProjectDir("firmware")
        // Without the firmware directory no request is sent; the dialog closes after a generic
        // toast.
        if (projectDir == null || !projectDir.exists()) {
            RsLog.logDefault("getOnlineFirmware", "工作目录不存在")
            ToastUtil.showDialogToast("unknown error")
            dismiss2()
            return
        }
        // Both locals belong to one call, so a retry restarts the count at zero and downloads
        // every item again.
        val firmwareDownloadUrl = mutableMapOf<String, String>()
        var totalSuccessCount = 0
        for (firmware in firmwareList) {
            // Only the first release of each firmware is fetched; an empty releases list throws
            // here.
            val onlineFirmware = firmware.releases[0]
            // The loop issues every lookup without waiting, so items can finish in any order and
            // the counter just counts completed writes.
            DataRepository.request(
                RetrofitManager.createRetrofitWithTimeouts(
                    NetWorkAddressConfig.getActiveGatewayHost(), 5, 10
                ).create<ApiService>(ApiService::class.java).getGaloisRomUrl(onlineFirmware.filename, 5 * 60)
            ) { rsData ->
                val urlError = rsData.error
                // A lookup error resets the shown progress to 0 through postWrapped, while the
                // other items keep running.
                if (urlError != null) {
                    RsLog.logDefault("galoisFirmware获取url失败" + urlError)
                    postWrapped {
                        updateProgress(0)
                    }
                    return@request
                }
                // A missing payload, a status other than done or an empty URL list ends this item
                // silently, with no progress change.
                val romUrl = rsData.data ?: return@request
                RsLog.logDefault("galoisFirmware获取url结果" + firmwareDownloadUrl[onlineFirmware.filename] + ":" + romUrl.url)
                if (romUrl.status != "done" || romUrl.url.isEmpty()) return@request
                RsLog.logDefault("galoisFirmware获取url成功" + firmwareDownloadUrl[onlineFirmware.filename] + ":" + romUrl.url)
                // Only the first returned URL is used, and it is recorded under the firmware's
                // filename.
                val url = romUrl.url[0]
                firmwareDownloadUrl[onlineFirmware.filename] = url
                // The file download gets its own client with a different timeout pair from the one
                // used for the URL lookup.
                val downloadRetrofit = RetrofitManager.createRetrofitWithTimeouts(
                    NetWorkAddressConfig.getActiveGatewayHost(), 1, 30
                )
                val downloadService = downloadRetrofit.create<ApiService>(
                    ApiService::class.java
                )
                downloadService.downloadFile(url).enqueue(object : CallbackAdapter<ResponseBody>() {
                    override fun onResult(
                        t: ResponseBody?, origin: Response<ResponseBody>?, error: Throwable?
                    ) {
                        // Success needs both a successful HTTP status and a non-null body;
                        // anything else resets the progress to 0.
                        if (origin?.isSuccessful == true && t != null) {
                            RsLog.logDefault("galoisFirmware下载固件成功" + firmwareDownloadUrl[onlineFirmware.filename] + ":" + origin)
                            runLoggedSafely {
                                // The target path comes from DeviceUpdateManager for the device
                                // type and release; a false result shows a toast and closes the
                                // dialog.
                                val result = FileUtils.writeResponseBodyToFileViaTemp(
                                    t, DeviceUpdateManager.getFirmwarePackagePath(
                                        deviceInfo?.deviceType ?: DeviceType.GALOIS, onlineFirmware
                                    )
                                )
                                if (result) {
                                    totalSuccessCount++
                                    postWrapped {
                                        // Share of finished files, computed in float and then
                                        // truncated: with 2 of 3 done, 200 / 3 = 66.67 shows as
                                        // 66, and the last file gives 100.
                                        updateProgress(((totalSuccessCount.toFloat() * 100) / firmwareList.size).toInt())
                                    }
                                } else {
                                    ToastUtil.showDialogToast("unknown error")
                                    postWrapped {
                                        dismiss2()
                                    }
                                }
                            }
                        } else {
                            RsLog.logDefault("galoisFirmware下载固件失败" + firmwareDownloadUrl[onlineFirmware.filename] + ":" + origin)
                            updateProgress(0)
                        }
                    }
                })
            }
        }
    }

    override fun onContentViewCreated(contentView: View) {
        this@DeviceFirmwareDownLoadProgressDialog.contentView2 = contentView
        RsLog.logDefault("galoisFirmware ${deviceInfo}下载页拿到的下载总列表$needDownloadFirmware")
        // A null list starts nothing and leaves the dialog in its initial progress layout.
        if (needDownloadFirmware != null) {
            if (needDownloadFirmware!!.isNotEmpty()) {
                downloadOnlineFirmware(needDownloadFirmware!!)
            } else {
                showDownloadResult(contentView, true)
            }
        }
        // Until a result screen rebinds it, this button cancels by showing a toast and then
        // calling dismiss2.
        val cancelBottom = contentView.findViewById<TextView>(R.id.tv_cancel)
        cancelBottom.setOnClickListener {
            ToastUtil.showDialogToast(contentView.context.getString(R.string.rs_text_firmware_cancel_download_content))
            dismiss2()
        }
        // If the bold font asset cannot be loaded, the label keeps its default typeface.
        FontManager.loadAssetTypeface("rs_tg_type_bold.otf")?.let { typeface ->
            contentView2?.findViewById<TextView>(R.id.tv_progress)?.typeface = typeface
        }
        val progressBar = contentView.findViewById<DeviceUpdateProgressBar>(R.id.pb_update)
        // The bar decides when to report completion and with which flag; that call is what
        // replaces the progress layout with a result screen.
        progressBar.finishCallBack = { isSuc ->
            showDownloadResult(contentView, isSuc)
        }
    }

    fun updateProgress(progress: Int) {
        // Sets both the bar and the numeric label to the same value.
        contentView2?.findViewById<DeviceUpdateProgressBar>(R.id.pb_update)?.setProgress(progress)
        contentView2?.findViewById<TextView>(R.id.tv_progress)?.text = progress.toString()
    }


    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    /**
     * Both outcomes hide the progress layout and show a close button; the title, message and
     * bottom button are then rebuilt for success or failure.
     */
    private fun showDownloadResult(contentView: View, result: Boolean) {
        contentView.findViewById<DeviceUpdateProgressBar>(R.id.pb_update).visibility = View.INVISIBLE
        contentView.findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.INVISIBLE
        val close = contentView.findViewById<ImageView>(R.id.iv_close)
        close.visibility = View.VISIBLE
        close.setOnClickListener {
            dismiss2()
        }
        if (result) {
            val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = contentView.context.getString(R.string.rs_text_firmware_already_downloaded)
            val tvMsg = contentView.findViewById<TextView>(R.id.tv_msg)
            tvMsg.text = contentView.context.getString(R.string.rs_text_firmware_connect_to_update)

            val btDownload = contentView.findViewById<TextView>(R.id.tv_cancel)
            btDownload.background = contentView.context.getDrawable(R.drawable.rs_ui_bg_bt_blue)
            // goUpdate is fixed here from updateAvailableCheck; a missing check or a false return
            // keeps the connect action, which runs onCancelCallback.
            var goUpdate = false
            btDownload.text = contentView.context.getString(R.string.rs_text_firmware_go_connect)
            if (updateAvailableCheck?.invoke() == true) {
                goUpdate = true
                btDownload.text = contentView.context.getString(R.string.rs_text_firmware_go_update)
            }
            btDownload.setTextColor(Color.WHITE)
            // The click handler is attached through postWrapped, unlike the retry handler in the
            // failure branch.
            postWrapped {
                btDownload.setOnClickListener {
                    RsLog.logDefault("galoisFirmware下载后点击连接设备\n")
                    if (!goUpdate) {
                        onCancelCallback?.invoke()
                    } else {
                        onGoUpdateCallback?.invoke()
                    }
                }
            }
            val imgView = contentView.findViewById<ImageView>(R.id.iv_finish_download)
            imgView.visibility = View.VISIBLE
            val drawable = imgView.drawable
            // The finish animation plays once and is not restarted if it is already running.
            if (drawable is AnimationDrawable) {
                if (!drawable.isRunning) {
                    drawable.isOneShot = true
                    drawable.start()
                }
            }
            _downloadSuccess = true
        } else {
            val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = contentView.context.getString(R.string.rs_text_firmware_download_fail)
            val tvMsg = contentView.findViewById<TextView>(R.id.tv_msg)
            tvMsg.text = contentView.context.getString(R.string.rs_text_firmware_keep_connect)
            contentView.findViewById<ImageView>(R.id.iv_stop_download).visibility = View.VISIBLE
            val btDownload = contentView.findViewById<TextView>(R.id.tv_cancel)
            btDownload.background = contentView.context.getDrawable(R.drawable.rs_ui_bg_bt_blue)
            btDownload.text = contentView.context.getString(R.string.rs_text_firmware_download_again)
            btDownload.setTextColor(Color.WHITE)
            btDownload.setOnClickListener {
                // Retry needs a connected network that isLansarenDevice does not flag; otherwise a
                // toast names which condition failed.
                if (!NetWorkUtil.isLansarenDevice(btDownload.context) && NetWorkUtil.isNetworkConnected(btDownload.context)) {
                    // Restores the progress layout and the downloading title before restarting the
                    // whole list.
                    contentView.findViewById<DeviceUpdateProgressBar>(R.id.pb_update).visibility = View.VISIBLE
                    contentView.findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.VISIBLE
                    val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = contentView.context.getString(R.string.rs_text_firmware_downloading)
                    btDownload.background = contentView.context.getDrawable(R.drawable.theme_button_drawable30)
                    btDownload.text = contentView.context.getString(R.string.rs_text_firmware_cancel_download)
                    contentView.findViewById<ImageView>(R.id.iv_stop_download).visibility = View.INVISIBLE
                    btDownload.setTextColor(Color.parseColor("#336DFF"))
                    needDownloadFirmware?.let { downloadFirmware ->
                        downloadOnlineFirmware(downloadFirmware)
                    }
                    // Rebinds the button to cancel, so a second tap during the retry dismisses the
                    // dialog instead of starting another retry.
                    btDownload.setOnClickListener {
                        ToastUtil.showDialogToast(contentView.context.getString(R.string.rs_text_firmware_cancel_download_content))
                        dismiss2()
                    }
                } else {
                    if (NetWorkUtil.isLansarenDevice(btDownload.context)) {
                        ToastUtil.showDialogToast(btDownload.context.getString(R.string.rs_text_firmware_netWork_is_camera))
                    } else {
                        ToastUtil.showDialogToast(btDownload.context.getString(R.string.rs_text_firmware_check_netWork))
                    }
                }
            }
            // A failure result clears the flag, even after an earlier success result on the same
            // dialog.
            _downloadSuccess = false
        }
    }

}
