/*
 * Passes player and video events from the shared player to one VideoView. It forwards events to
 * the controller, starts and stops the view's timer from the play state, restarts looping videos
 * at the end, and updates the video size used for scaling.
 */
package com.lansaren.android.view.vedio

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.lansaren.android.view.vedio.scalable.Size

class VideoViewListener internal constructor(private val videoView: VideoView) : Player.EventListener,
    VideoListener {
    override fun onPlayerError(error: ExoPlaybackException) {
        videoView.timer.stop()
        if (videoView.controllerView != null) {
            videoView.controllerView!!.onPlayerError(error)
        }
    }

    /**
     * The controller sees every state change before the timer logic runs.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (videoView.controllerView != null) {
            videoView.controllerView!!.onPlayerStateChanged(playWhenReady, playbackState)
        }
        if (!playWhenReady) {
            videoView.timer.stop()
        }
        when (playbackState) {
            Player.STATE_IDLE -> videoView.timer.stop()
            Player.STATE_BUFFERING -> videoView.timer.stop()
            // Stopping before starting keeps only one timer run active when READY is reported more
            // than once.
            Player.STATE_READY -> if (playWhenReady) {
                videoView.timer.stop()
                videoView.timer.start()
            }
            Player.STATE_ENDED -> {
                // resetPosition stores 0 so the next prepare does not seek back to a saved
                // position, and start prepares the same url again; the completion listener still
                // fires on every pass.
                if (videoView.loop && playWhenReady) {
                    VideoManager.resetPosition(videoView.url)
                    videoView.start()
                } else {
                    videoView.timer.stop()
                }
                if (videoView.onCompletionListener != null) {
                    videoView.onCompletionListener!!.onCompletion(videoView)
                }
            }
        }
    }

    override fun onRenderedFirstFrame() {
        if (videoView.controllerView != null) {
            videoView.controllerView!!.onRenderedFirstFrame()
        }
        if (videoView.onFirstFrameListener != null) {
            videoView.onFirstFrameListener!!.onFirstFrame(videoView)
        }
    }

    override fun onVideoSizeChanged(
        width: Int, height: Int, unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        // Drives the scaling matrix: updateTransform does nothing until this size is known.
        videoView.videoSize = Size(width, height)
        videoView.updateTransform()
    }

}
