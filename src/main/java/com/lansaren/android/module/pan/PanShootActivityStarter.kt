/*
 * Shows a full-screen, reverse-landscape guide that tells the user how to turn the phone before
 * the shoot screen opens. An OrientationEventListener sorts each sensor angle into one of three
 * states and reacts only when the state changes. Two states loop a guide clip from assets in the
 * videoview. The third sets up the two aim clips from raw resources, marks the guide as shown and
 * stops further handling. Finishing is deferred: the overridden finish() queues one delayed launch
 * of PanShootActivity, which forwards the incoming extras and only then finishes this activity.
 */
package com.lansaren.android.module.pan

import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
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

import com.lansaren.android.base.BuildConfig
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.module_device_manage.DeviceVModel

class PanShootActivityStarter : BaseActivity() {
    /**
     * Current state from the orientation listener, 1, 2 or 3; it stays 0 only until the first
     * event is handled.
     */
    private var orientation = 0
    private var videoContainer1: LinearLayout? = null
    private var videoContainer2: LinearLayout? = null
    private var videoView1: VideoView? = null
    private var videoView2: VideoView? = null
    private var orientationListener: OrientationEventListener? = null
    /**
     * Set once state 1 has been handled; after that every orientation event returns at once.
     */
    private var guideShown = false
    /**
     * Whether the in-use device's config asks for the indicator; it picks the arrow clip and shows
     * the second video, and it is forced to false in shadow-plugin builds.
     */
    private var aimPan = false
    /**
     * Last state acted on; -1 means none yet, so the next event always acts.
     */
    private var lastOrientation = -1
    /**
     * Guards finish() so the delayed launch of the shoot screen is queued at most once.
     */
    private var shootLaunchQueued = false
    /**
     * Created without a Looper argument, so it posts to the thread that builds the activity.
     */
    private val handler = Handler()

    /**
     * Each call restarts the guide clip from scratch, so switching between the 90 and 180 clips
     * never leaves the old source playing.
     */
    private fun playGuideVideo(assetsFolder: String, fileName: String) {
        val videoView = findViewById<com.lansaren.android.module.pan.vedio.VideoView>(R.id.videoview)

        // 1. 释放资源，停止播放
        videoView.release()

        // 2. 设置视频源
        videoView.setUrl(com.lansaren.android.module.pan.vedio.VideoView.getAssertUrl(assetsFolder, fileName), false)

        // 3. 配置播放参数
        videoView.loop = true  // 循环播放
        videoView.scalableType = ScalableType.CENTER_CROP  // 自动裁剪填充
        videoView.playWhenReady(true)  // 视频加载完毕后自动播放
    }

    /**
     * The first call queues startShootActivity after 500 ms, and every later call returns at once.
     * This keeps the OK button and the unknown-model path from starting the shoot screen twice.
     */
    override fun finish() {
        if (shootLaunchQueued) {
            return
        }
        shootLaunchQueued = true
        handler.postDelayed({ startShootActivity() }, 500L)
    }

    /**
     * 启动拍摄Activity
     */
    private fun startShootActivity() {
        Intent(this, PanShootActivity::class.java).run {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Both extras are copied from the intent that started this activity, so the shoot
            // screen gets the same project model and page config.
            putExtra("projectModel", intent.getSerializableExtra("projectModel"))
            putExtra("pageConfig", intent.getParcelableExtra<Parcelable>("pageConfig"))
            startActivity(this)
        }
        // Only this call actually closes the screen, because the override only schedules this
        // method.
        super.finish()
    }

    fun onOkClicked(view: View?) {
        // The result is set before the deferred finish, so the caller receives this code when the
        // activity closes after the delay.
        setResult(SHOULD_FINISH_REQUEST_CODE)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is fixed before super.onCreate; the guide follows the physical rotation from
        // the sensor instead of rotating the layout.
        @Suppress("DEPRECATION")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        super.onCreate(savedInstanceState)

        // Defaults to true when the extra is missing; it only decides whether the unknown-model
        // path sets the finish result.
        val shootGuide: Boolean = intent.getBooleanExtra("shootGuide", true)

        // The title feature must be requested before setContentView adds the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.layout_activity_pan_shoot_guide_rotate)
        videoContainer1 = findViewById(R.id.video_container_1)
        videoContainer2 = findViewById(R.id.video_container_2)
        videoView1 = findViewById(R.id.videoview1)
        videoView2 = findViewById(R.id.videoview2)

        val modelUp = "android.resource://$packageName/${R.raw.aim_up}"
        val modelRight = "android.resource://$packageName/${R.raw.aim_right}"
        val modelUpArrow = "android.resource://$packageName/${R.raw.aim_up_arrow}"

        // Any null along this chain leaves aimPan false.
        val connectResult = DeviceVModel.instance.inUsedDevice.value
        aimPan = connectResult?.deviceInfo?.scanResultModel?.userDeviceConfig?.add_indicator ?: false
        RsLog.logDefault("isAimPan=${aimPan}")
        if (BuildConfig.IS_SHADOW_PLUGIN) {
            aimPan = false
        }

        // Two listed brands get the fastest sensor rate and all others get the normal rate.
        var delay = if (Build.BRAND == "vivo" || Build.BRAND == "OPPO") {
            SensorManager.SENSOR_DELAY_FASTEST
        } else {
            SensorManager.SENSOR_DELAY_NORMAL
        }
        orientationListener = object : OrientationEventListener(this, delay) {
            override fun onOrientationChanged(orientation: Int) {
                if (guideShown) {
                    return
                }
                // Maps the angle to a state: 60 to 120 gives 1, 225 to 315 gives 2, and anything
                // else, including -1 when the phone lies flat, gives 3. For example, 90 gives 1,
                // 270 gives 2 and 0 gives 3.
                this@PanShootActivityStarter.orientation = when {
                    orientation >= 60 && orientation < 121 -> 1
                    orientation >= 225 && orientation < 316 -> 2
                    else -> 3
                }
                // Acts only when the state changes, so holding one pose does not reload the clip
                // on every event.
                if (this@PanShootActivityStarter.orientation != lastOrientation) {
                    lastOrientation = this@PanShootActivityStarter.orientation
                    when (this@PanShootActivityStarter.orientation) {
                        1 -> {
                            findViewById<CardView>(R.id.cv_video).visibility= View.INVISIBLE
                            var brand: String? = Build.MODEL
                            if (BuildConfig.IS_SHADOW_PLUGIN) {
                                brand = ""
                            }
                            // Listed models show the right panel and get fixed margins for the two
                            // clip containers. In shadow-plugin builds the model is blanked, so
                            // only the last branch can run.
                            when (brand) {
                                "VOG-AL00" -> {
                                    RsLog.logDefault("P30Pro")
                                    findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                        View.VISIBLE

                                    videoContainer1?.run {
                                        visibility = View.VISIBLE
                                        (layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                                            1120
                                    }

                                    videoContainer2?.let {
                                        (it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                                            240
                                    }
                                }

                                "M2011K2C" -> {
                                    RsLog.logDefault("MI 11")
                                    findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                        View.VISIBLE

                                    videoContainer1?.run {
                                        visibility = View.VISIBLE
                                        (layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                                            1772
                                    }

                                    videoContainer2?.let {
                                        (it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                                            239
                                    }
                                }

                                "ELE-AL00" -> {
                                    RsLog.logDefault("P30")
                                    findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                        View.VISIBLE

                                    videoContainer1?.run {
                                        visibility = View.VISIBLE
                                        (layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                                            875
                                    }

                                    videoContainer2?.let {
                                        (it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                                            211
                                    }
                                }

                                else -> {
                                    // Any other model hides the panel and calls finish(), which
                                    // only queues the launch, so the clip setup below still runs
                                    // and the guide is still marked shown.
                                    findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                        View.GONE
                                    if (shootGuide) {
                                        setResult(SHOULD_FINISH_REQUEST_CODE)
                                    }
                                    finish()
                                }
                            }

                            // With aimPan the arrow clip plays; otherwise the plain up clip plays.
                            videoView1?.let {
                                if (aimPan) {
                                    it.setVideoURI(Uri.parse(modelUpArrow))

                                } else {
                                    it.setVideoURI(Uri.parse(modelUp))
                                }
                                it.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                                    startLoopingUpVideo(
                                        mediaPlayer
                                    )
                                }
                            }

                            // The right clip is loaded only with aimPan; otherwise this view is
                            // hidden and no URI is set.
                            videoView2?.let {
                                if (aimPan) {
                                    it.setVideoURI(Uri.parse(modelRight))
                                } else {
                                    it.visibility = View.INVISIBLE
                                }
                                it.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                                    startLoopingRightVideo(
                                        mediaPlayer
                                    )
                                }
                            }

                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            // From here on the listener ignores all events, so the aim clips stay
                            // as they are.
                            guideShown = true
                        }

                        2 -> { // 180度的视频
                            // State 2 shows the card and hides the right panel before the 180
                            // clip; state 3 plays the 90 clip without changing either view.
                            findViewById<CardView>(R.id.cv_video).visibility= View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.right_layout).visibility =
                                View.GONE
                            playGuideVideo("videos","pan_rotate_180.mp4")
                        }

                        else -> {
                            // 旋转90 播放90的 视频
                            playGuideVideo("videos","pan_rotate_90.mp4")
                        }
                    }
                }
            }
        }
        // One event with angle 0 is fired by hand; it falls into state 3 and starts the 90 clip
        // before any sensor reading arrives, since the listener is only enabled in onResume.
        orientationListener?.onOrientationChanged(0)

        findViewById<TextView>(R.id.btn_ok).setOnClickListener { view ->
            onOkClicked(view)
        }
    }

    /**
     * Both prepared callbacks loop their clip and start it as soon as its MediaPlayer is ready.
     */
    private fun startLoopingUpVideo(mediaPlayer: MediaPlayer) {
        mediaPlayer.isLooping = true
        mediaPlayer.start()
    }

    private fun startLoopingRightVideo(mediaPlayer: MediaPlayer) {
        mediaPlayer.isLooping = true
        mediaPlayer.start()
    }

    /**
     * Clearing the handler drops a launch still waiting from finish(), so the shoot screen does
     * not start after this activity is destroyed.
     */
    override fun onDestroy() {
        // 清除handler的回调和消息
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPause() {
        // Zero for both animations suppresses the transition when this screen leaves.
        overridePendingTransition(0, 0)
        super.onPause()
        // The listener is off while paused and turned back on in onResume, so no sensor events are
        // handled in the background; the guide clip is released as well.
        if (orientationListener != null) {
            orientationListener!!.disable()
        }
        findViewById<com.lansaren.android.module.pan.vedio.VideoView>(R.id.videoview).release()
        // Forces the next orientation event after resume to start the guide video again.
        lastOrientation = -1
    }

    override fun onResume() {
        super.onResume()
        if (orientationListener != null) {
            orientationListener!!.enable()
        }
    }

    companion object {
        /**
         * Result code set by the OK button, and by the unknown-model path when shootGuide is true.
         */
        const val SHOULD_FINISH_REQUEST_CODE = 1195089865
    }
}
