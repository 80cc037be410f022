/*
 * Shows a bottom dialog that offers to connect to one named POINCARE device while an asset video
 * plays in a loop. A tap on the connect area calls connect. connect scans for the device, connects
 * once the preferred device is reported, and updates the progress bar and button label through
 * setConnectingUi as results arrive. The connecting flag, set by the constructor or
 * setConnectingUi, blocks a second connect tap while an attempt is under way. A successful
 * connection dismisses the dialog, and onDestroyed tears down the device helper and stops the
 * video.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lansaren.android.getAppString
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped
import com.lansaren.android.view.vedio.VideoView
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.module.device.ConnectParam
import com.lansaren.module.device.PreferOfDeviceWithTimeout
import com.lansaren.module.device.ResultConnectFail
import com.lansaren.module.device.ResultConnectStart
import com.lansaren.module.device.ResultConnectSuccess
import com.lansaren.module.device.ResultReferDeviceFound
import com.lansaren.module.device.ResultScanFinished
import com.lansaren.module.device.RsDeviceHelper
import com.lansaren.module.device.ScanParam
import com.lansaren.module.device.TimeoutOfCommon
import com.lansaren.module.device.TimeoutOfInfinity

import kotlinx.coroutines.Job

/**
 * Passing connecting = true makes the connect area ignore taps until setConnectingUi(false) runs.
 */
class ConnectSpecificPoincarePopWindow(context: Context, private val deviceName:String,private var connecting:Boolean=false):RsDialog(context) {

    private val deviceHelper = RsDeviceHelper()

    private var connectJob:Job?=null

    override fun getLayoutId(): Int {
        return R.layout.layout_popwindow_connect_specific_poincare
    }

    override fun getThemeStyle(): Int = R.style.BottomInDialogStyle


    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun onContentViewCreated(view: View) {
        view.findViewById<TextView>(R.id.tvDeviceName).text = deviceName
        val videoView = view.findViewById<VideoView>(R.id.vvDevice)
        // loop is set before load and start, so playback repeats from the first run.
        videoView.loop = true
        videoView.setOnClickListener {
        }
        videoView.setScalableType(ScalableType.CENTER_CROP)
        videoView.load(
            "file:///android_asset/videos/poincare_normal_connect.mp4",
            true
        )
        videoView.start()

        view.findViewById<ConstraintLayout>(R.id.cl_connect).setOnClickListener {

            // This guard prevents a second scan while one is running. The flag is cleared on scan
            // end, connect failure or connect success.
            if (connecting) {
                RsLog.logDefault("ConnectSpecificPoincarePopWindow正在连接中")
                return@setOnClickListener
            }
            // Passes the constructor's deviceName as the id that the scan should prefer.
            connect(deviceName)
        }

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss2()
        }

    }

    /**
     * Works in two stages. The scan callback receives scan results, and only
     * ResultReferDeviceFound starts a connect attempt with the found deviceInfo. The connect
     * callback then reports start, success or failure. Other results from either stage are
     * ignored.
     */
    fun connect(id: String) {
        // The flag is set before scanning, so a tap during the scan is already blocked.
        setConnectingUi(true)
        // The scan is limited to POINCARE devices with TimeoutOfCommon(10_000L) and prefers the
        // device whose id equals the argument, using TimeoutOfInfinity for that preference.
        val scanParam = ScanParam.Builder(deviceType = DeviceType.POINCARE, timeout = TimeoutOfCommon(10_000L))
            .setPrefer(PreferOfDeviceWithTimeout(deviceId = id, timeout = TimeoutOfInfinity.instance))
            .build()
        deviceHelper.scan(scanParam) { result ->
            RsLog.logConnection("helper ConnectSpecificPoincarePopWindow scanResult $id = $result")
            when (result) {
                is ResultReferDeviceFound -> {
                    // The connect stage has its own TimeoutOfCommon(50_000L), independent of the
                    // scan timeout.
                    val connectParam = ConnectParam.Builder(DeviceType.POINCARE, result.deviceInfo)
                        .setTimeout(TimeoutOfCommon(50_000L))
                        .build()
                    deviceHelper.connect(connectParam) { connectResult ->
                        RsLog.logConnection("helper ConnectSpecificPoincarePopWindow connectResult $id = $connectResult")
                        when (connectResult) {
                            is ResultConnectStart -> {
                                setConnectingUi(true)
                            }

                            is ResultConnectSuccess -> {
                                setConnectingUi(false)
                                // The connecting UI is cleared before dismiss2, so the flag is
                                // already false when the dialog closes.
                                dismiss2()
                            }
                            is ResultConnectFail -> {
                                setConnectingUi(false)
                            }
                            else -> Unit
                        }
                    }
                }
                is ResultScanFinished -> {
                    // 扫描结束
                    setConnectingUi(false)
                }
                else -> Unit
            }
        }
    }

    /**
     * The flag is stored first, even when the dialog is hidden or has no content view, so the tap
     * guard stays accurate. In that case only the view update is skipped.
     */
    fun setConnectingUi(connecting:Boolean){

        this.connecting = connecting
        if (this.isShowing2() && this.hasContentView()){
            postWrapped {
                // Reads the parameter captured by this call rather than the field, so each posted
                // block applies the state it was called with.
                if(connecting){
                    contentView?.findViewById<ProgressBar?>(R.id.connectProgressBar)
                        ?.setVisibility(View.VISIBLE)
                    contentView?.findViewById<TextView?>(R.id.btnConnect)
                        ?.setText(getAppString(R.string.connecting))
                } else {
                    contentView?.findViewById<ProgressBar?>(R.id.connectProgressBar)
                        ?.setVisibility(View.GONE)
                    contentView?.findViewById<TextView?>(R.id.btnConnect)
                        ?.setText(getAppString(R.string.rs_text_connect_device))
                }
            }
        }
    }

    /**
     * Releases the device helper, then stops the video if the content view has one, and only then
     * hands over to the base class.
     */
    override fun onDestroyed() {
        deviceHelper.destroy()
        connectJob?.cancel()
        contentView?.findViewById<VideoView?>(R.id.vvDevice)?.run {
            this.stop()
        }
        super.onDestroyed()
    }

}
