package com.lansaren.android.module.pan.vedio

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

/**
 * The capture SDK's single video player, shared by every [VideoView]: the view that set the
 * source last owns it, calls for another id are ignored.
 */
@SuppressLint("StaticFieldLeak")
object VideoManager {
    private lateinit var context: Context
    private var player: SimpleExoPlayer? = null
    private var videoSource: VideoSource? = null
    private var prepared = false

    /**
     * Saved positions are keyed by url, so a view that plays the same url again resumes there.
     */
    private val progresses = mutableMapOf<String, Long>()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getPlayer(): SimpleExoPlayer? = player

    fun getPlayerFor(playerId: String): SimpleExoPlayer? {
        if (videoSource?.id != playerId) {
            return null
        }
        return player
    }

    fun getPlayerPosition(playerId: String): Long = getPlayerFor(playerId)?.currentPosition ?: -1L

    fun getPlayerDuration(playerId: String): Long = getPlayerFor(playerId)?.duration ?: -1L

    fun resetProgress(url: String) {
        progresses[url] = 0L
    }

    /**
     * Gives the player to this source. Another source loses it (its position is saved first); the
     * same source keeps the player and its prepared media.
     */
    fun setSource(source: VideoSource) {
        val current = videoSource
        if (current != null && current != source) {
            release(current.id)
        }
        if (current != source) {
            prepared = false
        }
        videoSource = source
        if (player == null) {
            player = SimpleExoPlayer.Builder(context).build()
        }
    }

    fun play(playerId: String, playWhenReady: Boolean) {
        val source = videoSource ?: return
        if (source.id != playerId) {
            return
        }
        val player = player ?: return
        if (!prepared || player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) {
            player.setMediaSource(buildMediaSource(source))
            player.prepare()
            prepared = true
            progresses[source.videoUrl]?.let {
                if (it > 0) {
                    player.seekTo(it)
                }
            }
        }
        player.playWhenReady = playWhenReady
    }

    fun setVolume(playerId: String, volume: Float) {
        getPlayerFor(playerId)?.volume = volume
    }

    fun setSurface(surface: Surface) {
        player?.setVideoSurface(surface)
    }

    fun release(playerId: String) {
        val source = videoSource ?: return
        if (source.id != playerId) {
            return
        }
        videoSource = null
        prepared = false
        player?.let {
            progresses[source.videoUrl] = it.currentPosition
            it.stop()
            it.release()
        }
        player = null
    }

    private fun buildMediaSource(source: VideoSource): MediaSource {
        val factory = DefaultDataSourceFactory(context, context.packageName)
        val media = ProgressiveMediaSource.Factory(factory).createMediaSource(Uri.parse(source.videoUrl))
        if (source.startPosition < 0 && source.endPosition < 0) {
            return media
        }
        // ClippingMediaSource takes microseconds; an unset end plays to the end of the video.
        val start = if (source.startPosition < 0) 0L else source.startPosition * 1000
        val end = if (source.endPosition < 0) C.TIME_END_OF_SOURCE else source.endPosition * 1000
        return ClippingMediaSource(media, start, end)
    }
}
