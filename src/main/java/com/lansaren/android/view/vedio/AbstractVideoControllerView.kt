/*
 * Base for controls laid over a VideoView: it receives player events, video events and timer
 * ticks, and keeps the VideoView it was attached to through setVideoView.
 */
package com.lansaren.android.view.vedio

import android.content.Context
import android.widget.FrameLayout

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.lansaren.android.utils.Timer

abstract class AbstractVideoControllerView protected constructor(context: Context) : FrameLayout(context), VideoListener,
    Player.EventListener, Timer.Callback {
    var mVideoView: VideoView? = null

    open fun setVideoView(videoView: VideoView?) {
        mVideoView = videoView
    }
}
