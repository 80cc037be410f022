package com.lansaren.android.module.pan.vedio

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.lansaren.android.utils.Timer

/**
 * Controller laid over a [VideoView]: receives the player's events, the first frame and the
 * view's timer ticks.
 */
abstract class AbstractVideoControllerView : FrameLayout, VideoListener, Player.EventListener, Timer.Callback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var videoView: VideoView? = null
        private set

    /**
     * Called by VideoView.setControllerView after the view is added, linking back to it.
     */
    open fun setVideoView(videoView: VideoView?) {
        this.videoView = videoView
    }
}
