/*
 * Runs a full-screen guide that asks the user to turn the phone and reacts to the tilt reported by
 * an OrientationEventListener. Each reading is sorted into bucket 1, 2 or 3. Buckets 2 and 3 play
 * a looping asset clip in the shared player through playVideo. Bucket 1 switches to two
 * raw-resource clips, requests reverse landscape and sets orientationLocked, so later readings are
 * ignored. lastOrientation drops readings that repeat the previous bucket, and onPause resets it
 * to -1 and releases the player, so the next reading after a resume reloads a clip.
 */
package com.lansaren.android.module.pan.guide

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.PanShootActivityStarter
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.Timer
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.android.module.pan.vedio.VideoView as PanVideoView

@SuppressLint("SourceLockedOrientationActivity")
class PanShootGuideRotateActivity : BaseActivity() {
    private var videoContainer1: LinearLayout? = null
    private var videoContainer2: LinearLayout? = null
    /**
     * Bucket of the latest handled reading: 1, 2 or 3, never the raw degrees.
     */
    private var orientation = 0
    private var videoView1: VideoView? = null
    private var videoView2: VideoView? = null
    private var orientationListener: OrientationEventListener? = null
    /**
     * Set once bucket 1 has been handled and never cleared, so from then on every reading is
     * dropped, even after a pause and resume.
     */
    private var orientationLocked = false
    /**
     * True only when the in-use device's config has add_indicator set; it decides which clips the
     * two VideoViews play in bucket 1.
     */
    private var isAimPan = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to true when the extra is absent, so only an explicit false stops the
        // unsupported-model branch from setting a result.
        val startFromShootGuide = intent.getBooleanExtra("shootGuide", true)
        requestWindowFeature(Window.FEATURE_NO_TITLE) // 隐藏标题
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        ) // 设置全屏
        setContentView(R.layout.layout_activity_pan_shoot_guide_rotate)
        videoContainer1 = findViewById(R.id.video_container_1)
        videoContainer2 = findViewById(R.id.video_container_2)
        videoView1 = findViewById(R.id.videoview1)
        videoView2 = findViewById(R.id.videoview2)
        // Raw-resource URIs are built from the package name and resource ids, and they are used
        // only in bucket 1.
        val aimUpUri = "android.resource://" + packageName + "/" + R.raw.aim_up
        val aimRightUri = "android.resource://" + packageName + "/" + R.raw.aim_right
        val aimUpArrowUri = "android.resource://" + packageName + "/" + R.raw.aim_up_arrow

        val connectResult = DeviceVModel.instance.inUsedDevice.value
        isAimPan =
            connectResult?.deviceInfo?.scanResultModel?.userDeviceConfig?.add_indicator ?: false
        RsLog.logDefault("isAimPan=$isAimPan")
        // The two listed brands get the fastest sensor delay; every other device uses the normal
        // rate.
        val rate = if (Build.BRAND == "vivo" || Build.BRAND == "OPPO") {
            SensorManager.SENSOR_DELAY_FASTEST
        } else {
            SensorManager.SENSOR_DELAY_NORMAL
        }
        orientationListener = object : OrientationEventListener(this, rate) {
            override fun onOrientationChanged(orientationDegrees: Int) {
                if (orientationLocked) {
                    // 方向已锁定，不再处理
                    return
                }
                // Readings of 60..120 give bucket 1 and 225..315 give bucket 2. Everything else,
                // including 0, 180, 350 and the listener's -1 for an unknown tilt, gives bucket 3.
                // For example, 95 maps to 1 and 300 maps to 2.
                orientation = if (orientationDegrees in 60..120) {
                    1 // 一般是90°
                } else if (orientationDegrees in 225..315) {
                    2 // 一般是270°
                } else {
                    3
                }
                // Comparing buckets rather than degrees stops small tilts inside one range from
                // restarting the clip on every sensor event.
                if (orientation == lastOrientation) {
                    // 避免重复设置播放地址
                    return
                }
                // Bucket 1 is the final state: it fixes the layout and locks orientation. Buckets
                // 2 and 3 only swap the clip in the shared player and may alternate any number of
                // times.
                when (orientation) {
                    1 -> {
                        findViewById<CardView>(R.id.cv_video).visibility = View.INVISIBLE
                        // Three models get hard-coded pixel margins that place the two clip
                        // containers; any other model hides the right layout and finishes.
                        when (Build.MODEL) {
                            "VOG-AL00" -> {
                                RsLog.logDefault("P30Pro")
                                findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                    View.VISIBLE
                                videoContainer1?.let {
                                    it.visibility = View.VISIBLE
                                    val layoutParams =
                                        it.layoutParams as ViewGroup.MarginLayoutParams
                                    layoutParams.leftMargin = 1120
                                }
                                videoContainer2?.let {
                                    val layoutParams =
                                        it.layoutParams as ViewGroup.MarginLayoutParams
                                    layoutParams.bottomMargin = 240
                                }
                            }
                            "ELE-AL00" -> {
                                RsLog.logDefault("P30")
                                findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                    View.VISIBLE
                                videoContainer1?.let {
                                    it.visibility = View.VISIBLE
                                    val layoutParams =
                                        it.layoutParams as ViewGroup.MarginLayoutParams
                                    layoutParams.leftMargin = 875
                                }
                                videoContainer2?.let {
                                    val layoutParams =
                                        it.layoutParams as ViewGroup.MarginLayoutParams
                                    layoutParams.bottomMargin = 211
                                }
                            }
                            "M2011K2C" -> {
                                RsLog.logDefault("MI 11")
                                findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                    View.VISIBLE
                                videoContainer1?.let {
                                    it.visibility = View.VISIBLE
                                    val layoutParams =
                                        it.layoutParams as ViewGroup.MarginLayoutParams
                                    layoutParams.leftMargin = 1772
                                }
                                videoContainer2?.let {
                                    val layoutParams =
                                        it.layoutParams as ViewGroup.MarginLayoutParams
                                    layoutParams.bottomMargin = 239
                                }
                            }
                            else -> {
                                findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                    View.GONE
                                // The result is set only when the screen was opened from the shoot
                                // guide, as read from the extra above.
                                if (startFromShootGuide) {
                                    setResult(PanShootActivityStarter.SHOULD_FINISH_REQUEST_CODE)
                                }
                                finish()
                            }
                        }
                        // videoView1 always loops a clip: the arrow variant when isAimPan is true,
                        // the plain one otherwise.
                        videoView1?.let {
                            if (isAimPan) {
                                it.setVideoURI(Uri.parse(aimUpArrowUri))
                            } else {
                                it.setVideoURI(Uri.parse(aimUpUri))
                            }

                            it.setOnPreparedListener { mp: MediaPlayer ->
                                mp.isLooping = true
                                mp.start()
                            }
                        }
                        // videoView2 plays the right-hand clip only when isAimPan is true;
                        // otherwise it is hidden and gets no URI.
                        videoView2?.let {
                            if (isAimPan) {
                                it.setVideoURI(Uri.parse(aimRightUri))
                            } else {
                                it.visibility = View.INVISIBLE
                            }
                            it.setOnPreparedListener { mp: MediaPlayer ->
                                mp.isLooping = true
                                mp.start()
                            }
                        }
                        // Forcing reverse landscape and setting the lock after the clips are set
                        // means later sensor readings cannot undo this layout.
                        requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        orientationLocked = true
                    }
                    2 -> {
                        findViewById<CardView>(R.id.cv_video).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.right_layout).visibility = View.GONE
                        // Shows the card that holds the shared player and hides the bucket-1
                        // layout before loading the clip.
                        playVideo("videos", "pan_rotate_180.mp4")
                    }
                    else -> {
                        playVideo("videos", "pan_rotate_90.mp4")
                    }
                }
                // Stored after the switch, so the next reading in the same bucket returns early at
                // the check above.
                lastOrientation = orientation
            }
        }
        // Runs the handler once right away with 0, which lands in bucket 3 and starts the
        // pan_rotate_90 clip before any sensor reading arrives; the listener itself only starts in
        // onResume.
        orientationListener?.onOrientationChanged(0) // 先触发一次处理
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            setResult(PanShootActivityStarter.SHOULD_FINISH_REQUEST_CODE)
            finish()
        }
        // The timer's tick finishes the activity without setting a result.
        finishTimer.setCallback(object : Timer.Callback {
            public override fun onTick() {
                finish()
            }
        })
    }

    override fun onPause() {
        // Clearing the transition animation before super.onPause makes the switch away from this
        // screen immediate.
        overridePendingTransition(0, 0)
        super.onPause()
        if (orientationListener != null) {
            orientationListener!!.disable()
        }
        // The shared player is released on pause. lastOrientation is reset, so a resume reloads
        // the clip for the current state.
        findViewById<PanVideoView>(R.id.videoview).release()
        lastOrientation = -1
        // The timer is stopped here and started again in onResume, so its finish tick is tied to
        // each stretch in the foreground.
        finishTimer.stop()
    }

    override fun onResume() {
        super.onResume()
        // The listener is created in onCreate but only starts delivering readings here; onPause
        // disables it again.
        orientationListener?.enable()
        finishTimer.startDelayed(5000L)
    }

    /**
     * Releases the shared player first, so a bucket change replaces the running clip instead of
     * loading a new one over it.
     */
    private fun playVideo(path: String, fileName: String) {
        val videoView = findViewById<PanVideoView>(R.id.videoview)
        videoView.release()
        // path is the asset folder and fileName the clip within it, for example videos and
        // pan_rotate_180.mp4.
        val url = PanVideoView.getAssertUrl(path, fileName)
        videoView.apply {
            setUrl(url, false)
            // Clips loop, are center-cropped, and start playing once ready.
            loop = true
            scalableType = ScalableType.CENTER_CROP
            playWhenReady(true)
        }
    }

    /**
     * Back does nothing, so the user leaves only through the OK button, the timer or the
     * unsupported-model branch.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * -1 matches no bucket, so the first reading after a pause always loads a clip.
     */
    private var lastOrientation = -1
    private val finishTimer = Timer()
}
