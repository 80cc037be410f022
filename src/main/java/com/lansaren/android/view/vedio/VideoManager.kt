/*
 * Single process-wide owner of one SimpleExoPlayer, shared by every VideoView. A view first
 * registers a VideoSource, then calls the id-guarded methods; any call whose id differs from the
 * current source's id is ignored or returns -1/null/false. So only the most recently registered
 * view can drive the player. prepare resolves asset and raw-resource urls, builds a progressive
 * source and resumes from a saved position. release stores the position per url, then replaces the
 * player with a fresh instance. init must run first, because prepare and release use the lateinit
 * context.
 */
package com.lansaren.android.view.vedio

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.Surface

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.lansaren.android.Debug
import com.lansaren.android.base.R

@SuppressLint("StaticFieldLeak")
object VideoManager {
    /**
     * Replaced by a new instance on every release, so a reference taken before release points at a
     * player that has already been released.
     */
    var player: SimpleExoPlayer? = null
        private set
    /**
     * The source that currently owns the player; it is null after release, which makes every
     * id-guarded call a no-op until setVideoSource runs again.
     */
    private var videoSource: VideoSource? = null
    private lateinit var mContext: Context
    var releasing = true
    /**
     * Saved playback positions in milliseconds, keyed by video url rather than id, so different
     * views that play the same url share one resume point.
     */
    var positions = mutableMapOf<String, Long>()

    fun getCurrentPosition(videoId: String): Long {
        if (videoSource?.id != videoId) {
            return -1L
        }
        return player?.currentPosition ?: -1L
    }

    fun getDuration(videoId: String): Long {
        if (videoSource?.id != videoId) {
            return -1L
        }
        return player?.duration ?: -1L
    }

    fun getPlayerFor(videoId: String): SimpleExoPlayer? {
        if (videoSource?.id != videoId) {
            return null
        }
        return player
    }

    /**
     * Keeps the application context so the singleton does not hold an Activity, and builds the
     * first player.
     */
    fun init(context: Context) {
        this.mContext = context.applicationContext
        player = SimpleExoPlayer.Builder(context).build()
    }

    fun isAssetUrl(url: String): Boolean {
        return url.startsWith("file:///android_asset")
    }

    fun isPlaying(videoId: String?): Boolean {
        if (videoSource != null && videoSource?.id == videoId) {
            return player?.isPlaying ?: false
        }
        return false
    }

    /**
     * Treats the url as a field name of R.raw and reports true only when reflection finds an int
     * field by that name; a null url or a missing field ends in the catch and yields false.
     */
    fun isRawResource(url: String?): Boolean {
        return try {
            val field = R.raw::class.java.getField(url!!)
            field.getInt(null)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun pause(videoId: String) {
        if (videoSource?.id != videoId) {
            return
        }
        player?.playWhenReady = false
    }

    fun resetPosition(url: String) {
        positions[url] = 0
    }

    fun play(videoId: String) {
        if (videoSource?.id != videoId) {
            return
        }
        player?.playWhenReady = true
    }

    fun setSurface(surface: Surface) {
        player?.setVideoSurface(surface)
    }

    fun setVolume(videoId: String, volume: Float) {
        if (videoSource?.id != videoId) {
            return
        }
        player?.volume = volume
    }

    /**
     * Does nothing when the id does not match, when there is no player, or when the player is
     * already playing, so repeated start calls do not restart a running video.
     */
    fun prepare(videoId: String, playWhenReady: Boolean) {
        if (videoSource?.id != videoId) {
            return
        }
        val player = player ?: return
        if (player.isPlaying) {
            return
        }
        // Asset and raw urls are opened once only to get the resolved uri from the data source; if
        // opening fails, the exception is logged and the plain parsed url is used.
        var videoUri = Uri.parse(videoSource!!.videoUrl)
        if (isAssetUrl(videoSource!!.videoUrl)) {
            val assetDataSource = AssetDataSource(mContext)
            val dataSpec = DataSpec(Uri.parse(videoSource!!.videoUrl))
            try {
                assetDataSource.open(dataSpec)
                videoUri = assetDataSource.uri
            } catch (e: AssetDataSource.AssetDataSourceException) {
                Debug.logException(e)
            } finally {
                try {
                    assetDataSource.close()
                } catch (e: AssetDataSource.AssetDataSourceException) {
                    Debug.logException(e)
                }
            }
        } else if (isRawResource(videoSource!!.videoUrl)) {
            val rawResourceDataSource = RawResourceDataSource(mContext)
            val dataSpec =
                DataSpec(
                    RawResourceDataSource.buildRawResourceUri(
                        R.raw::class.java.getField(videoSource!!.videoUrl)
                            .getInt(null)
                    )
                )
            try {
                rawResourceDataSource.open(dataSpec)
                videoUri = rawResourceDataSource.uri
            } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
                Debug.logException(e)
            } finally {
                try {
                    rawResourceDataSource.close()
                } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
                    Debug.logException(e)
                }
            }
        }
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                mContext,
                mContext.packageName
            )
        val videoSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri)
        // Resets both position and state, so any resume has to come from the explicit seek below.
        player.prepare(videoSource, true, true)
        player.playWhenReady = playWhenReady
        // Resumes from the saved position only when it is above zero; for example, 12000 stored at
        // release seeks to 12 s, while 0 from resetPosition starts at the beginning.
        this.videoSource?.let { source ->
            positions[source.videoUrl]?.let {
                if (it > 0) {
                    player.seekTo(it)
                }
            }
        }
    }

    fun release(videoId: String) {
        val source = videoSource ?: return
        if (source.id != videoId) {
            return
        }
        releasing = true
        this.videoSource = null
        // Asset videos and sources with saveProgress false keep whatever value is already stored;
        // if there is no player, 0 is stored.
        if (!isAssetUrl(source.videoUrl) && source.saveProgress) {
            positions[source.videoUrl] = player?.currentPosition ?: 0
        }
        player?.stop()
        player?.release()
        // A fresh player is needed because a released ExoPlayer cannot be prepared again;
        // listeners added to the old one are not carried over.
        player = SimpleExoPlayer.Builder(mContext).build()
    }

    fun setVideoSource(videoSource: VideoSource) {
        this.videoSource = videoSource
    }
}
