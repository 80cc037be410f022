/*
 * Shows a bottom dialog for a newly found device, with its display name in a formatted text, a
 * looping asset video and a connect button. The caller hands in the device through setDeviceInfo
 * before the content view is built, because onContentViewCreated reads the name only once. A tap
 * on connect sends the device to RsDeviceHelper with a POINCARE connect parameter. The result
 * callback switches the button between idle and connecting states, and on success it shows a toast
 * and dismisses. onDestroyed destroys the helper, stops the video and then fires dismissCallback.
 */
package com.lansaren.android.module.poincare.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.getAppString
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.poincare.R
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.vedio.VideoView
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.widget.RsDialog
import com.lansaren.module.device.ConnectParam
import com.lansaren.module.device.ResultConnectFail
import com.lansaren.module.device.ResultConnectStart
import com.lansaren.module.device.ResultConnectSuccess
import com.lansaren.module.device.RsDeviceConnectResult
import com.lansaren.module.device.RsDeviceHelper
import com.lansaren.module.device.TimeoutOfCommon
import com.lansaren.module_device_manage.wifi.models.DeviceInfo

/**
 * 被动式连接popwindow
 */
class PoincarePassiveConnectPopWindow(
    context: Context,
) : RsDialog(context) {
    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int = R.layout.poincare_layout_popwindow_passive_connect

    /**
     * The dialog stays open on outside taps, so it closes through the close icon, through a
     * successful connection, or through other paths in the base class.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    /**
     * This dialog owns the helper and destroys it in onDestroyed, so connections must not go on
     * after the dialog is torn down.
     */
    private val deviceHelper = RsDeviceHelper()
    /**
     * This stays null until setDeviceInfo is called. While it is null, the name placeholder is
     * empty and a connect tap does nothing.
     */
    private var deviceInfo: DeviceInfo? = null

    /**
     * Returns this so calls can be chained. The device must be set before the content view is
     * created, or the name text stays empty.
     */
    fun setDeviceInfo(deviceInfo: DeviceInfo): PoincarePassiveConnectPopWindow {
        this.deviceInfo = deviceInfo

        return this
    }

    override fun onContentViewCreated(view: View) {
        val tvDeviceName: TextView = view.findViewById(R.id.tvDeviceName)
        val sPoincare = getAppString(R.string.rs_text_find_new_device_content)
        // If the device or its scan model is missing, an empty string fills the format placeholder
        // instead of null.
        tvDeviceName.text = String.format(sPoincare, deviceInfo?.scanResultModel?.displayName ?: "")

        val videoView: VideoView = view.findViewById(R.id.vvDevice)
        setupVideo(videoView)

        view.findViewById<ConstraintLayout>(R.id.cl_connect).setOnClickListener { onConnectClick(it) }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClick(it) }
    }

    /**
     * onDestroyed calls this after the helper is destroyed and the video is stopped, but before
     * the base teardown.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun onDestroyed() {
        deviceHelper.destroy()
        // contentView can be null, so the lookup uses safe calls. The looping video must be
        // stopped here explicitly.
        contentView?.findViewById<VideoView>(R.id.vvDevice)?.stop()
        dismissCallback?.invoke()
        super.onDestroyed()
    }

    private fun setupVideo(vvDevice: VideoView) {
        // Looping keeps the video replaying until onDestroyed stops it.
        vvDevice.loop = true
        vvDevice.setOnClickListener { onVideoClick(it) }
        vvDevice.load("file:///android_asset/videos/poincare_found_black.mp4", true)
        vvDevice.setScalableType(ScalableType.CENTER_CROP)
        vvDevice.start()
    }

    private fun onVideoClick(v: View) {

    }

    private fun onConnectClick(view: View) {
        deviceInfo?.let {
            connectDevice(it)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun connectDevice(info: DeviceInfo) {
        // The timeout value is 50 * 1000 = 50000, passed through TimeoutOfCommon together with the
        // POINCARE device type.
        val connectParam = ConnectParam.Builder(DeviceType.POINCARE, info).setTimeout(TimeoutOfCommon(50 * 1000)).build()

        // The callback can receive several results for one connect call, and each one is logged
        // before the branch for its type runs.
        deviceHelper.connect(connectParam) {
            RsLog.logDefault("connectDevice ${info.scanResultModel.displayName} $it")
            when (it) {
                is ResultConnectStart -> {
                    // On start, the label changes and both the button and its container are
                    // disabled, so repeated taps cannot start a second connect while the progress
                    // bar shows.
                    val btn: TextView = findView(R.id.btnConnect)
                    btn.text = getAppString(R.string.connecting)
                    btn.isEnabled = false
                    findView<ViewGroup>(R.id.cl_connect).isEnabled = false

                    findView<ProgressBar>(R.id.connectProgressBar).showView()
                }

                is ResultConnectSuccess -> {
                    ToastUtil.showDialogToast(getAppString(R.string.rs_text_device_connected))
                    dismiss()
                }

                is ResultConnectFail -> {
                    // On failure, the label, progress bar and both enabled flags are reset, which
                    // lets the user tap connect again to retry.
                    findView<TextView>(R.id.btnConnect).text = getAppString(R.string.rs_text_connect_device)
                    findView<ProgressBar>(R.id.connectProgressBar).setViewGone()

                    findView<ViewGroup>(R.id.cl_connect).isEnabled = true
                    findView<TextView>(R.id.btnConnect).isEnabled = true
                    ToastUtil.showDialogToast(context.getString(R.string.rs_text_device_connect_fail_1))
                }
                else -> {}
            }

        }
    }
}
