/*
 * Bottom dialog that shows a device name and a looping video chosen by device type, and reports
 * connect-button taps through connectCallback. deviceType and deviceName are lateinit and read in
 * onContentViewCreated, so both must be assigned before the content view is created or reading
 * them throws. For PAN and POINCARE, a tap switches the dialog into a busy state, and the close
 * icon does nothing while that state lasts. OSCCAMERA closes the dialog on tap instead. The video
 * is stopped in onDestroyed.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lansaren.android.getAppString
import com.lansaren.android.model.DeviceType
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.view.vedio.VideoView
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class NormalConnectPopWindow(context: Context) : RsDialog(context) {

    /**
     * Invoked on every connect tap after the per-type UI change, including for OSCCAMERA after
     * dismiss2 has been called.
     */
    var connectCallback: (() -> Unit)? = null

    lateinit var deviceType: DeviceType

    lateinit var deviceName: String

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_popwindow_normal_connect_light
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    private fun setupVideo(videoView: VideoView) {
        videoView.loop = true
        videoView.setOnClickListener {
        }
        // Only the four listed types load a clip. Any other type loads nothing, yet scaling and
        // start still run below.
        when (deviceType) {
            DeviceType.OSCCAMERA -> {
                videoView.load("file:///android_asset/videos/osc_normal_connect.mp4", true)
            }
            DeviceType.PAN -> {
                videoView.load("file:///android_asset/videos/gimbal_normal_connect.mp4", true)
            }
            DeviceType.POINCARE -> {
                videoView.load("file:///android_asset/videos/poincare_normal_connect.mp4", true)
            }
            DeviceType.GALOIS -> {
                videoView.load("file:///android_asset/videos/galois_normal_connect.mp4", true)
            }
            else -> {

            }
        }
        videoView.setScalableType(ScalableType.CENTER_CROP)
        videoView.start()
    }

    override fun onContentViewCreated(view: View) {
        view.findViewById<TextView>(R.id.tvDeviceName).text = deviceName
        val videoView = view.findViewById<VideoView>(R.id.vvDevice)
        setupVideo(videoView)
        view.findViewById<TextView>(R.id.btnConnect).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val tvBtn = v as TextView
                when (deviceType) {
                    DeviceType.OSCCAMERA -> {
                        dismiss2()
                    }
                    // These types stay open in a busy state. The progress bar's visibility is the
                    // flag the close icon checks.
                    DeviceType.PAN, DeviceType.POINCARE -> {
                        view.findViewById<ProgressBar>(R.id.connectProgressBar).visibility = View.VISIBLE
                        tvBtn.text = getAppString(R.string.connecting)
                    }
                    else -> {

                    }
                }
                connectCallback?.invoke()
            }
        })
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Close only works while the progress bar is not VISIBLE. Nothing in this class hides
            // the bar again once a PAN or POINCARE tap has shown it.
            if (view.findViewById<ProgressBar>(R.id.connectProgressBar).visibility != View.VISIBLE) {
                dismiss2()
            }
        }
    }

    override fun onDestroyed() {
        // Stops playback before the base teardown. The null checks skip this step when the content
        // view or the video view is absent.
        contentView?.findViewById<VideoView>(R.id.vvDevice)?.apply {
            stop()
        }
        super.onDestroyed()
    }
}
