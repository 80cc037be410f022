/*
 * Shows the first screen of the shooting guide: it plays the pan_setup clip once on each resume
 * and releases the player on each pause. Back, the next button and the skip link each set their
 * own result code and finish, so the caller can tell which exit was taken. onDestroy then requests
 * reverse landscape.
 */
package com.lansaren.android.module.pan.guide

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.vedio.VideoView
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.SafeClickListener

/**
 * 拍摄说明中的第一个界面
 */
class PanShootGuideStarterActivity : BaseActivity() {
    /**
     * True between play and stopPlayback; onPause always clears it, so every resume sets the clip
     * up again.
     */
    private var playing = false

    override fun onBackPressed() {
        setResult(-1111243300)

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_pan_shoot_guide_starter)

        findViewById<View>(R.id.bt_next).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as TextView
                setResult(3377907)

                finish()
            }
        })

        findViewById<View>(R.id.tv_skip).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as TextView
                setResult(3532159)

                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
    }

    override fun onPause() {
        super.onPause()
        stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        if (!playing) {
            play()
        }
    }

    private fun play() {
        playing = true
        val videoView = findViewById<VideoView>(R.id.videoview)
        val url = VideoView.getAssertUrl("videos", "pan_setup.mp4")
        videoView.apply {
            setUrl(url, false)
            // Unlike the rotate screen, this clip plays once and does not loop.
            loop = false
            scalableType = ScalableType.CENTER_CROP
            play()
        }
    }

    private fun stopPlayback() {
        playing = false
        val videoView = findViewById<VideoView>(R.id.videoview)
        // Releasing on pause frees the player; the next resume loads the clip again from its URL.
        videoView.release()
    }
}
