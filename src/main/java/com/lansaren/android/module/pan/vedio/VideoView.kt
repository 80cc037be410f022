/*
 * Plays a video through a player that VideoManager looks up by a per-view playerId, renders it
 * into a TextureView, and forwards player events to an optional controller view and listener
 * fields. setUrl has to run before play or playWhenReady, because it builds the playerId from the
 * url and this view's hash code. prepare then hands a VideoSource to VideoManager, attaches
 * listeners, binds the current surface, starts playback and applies the volume. Surface size
 * changes and player video size changes both feed updateTransform, which scales the texture
 * according to scalableType. A Timer drives tick callbacks and runs only while the player is ready
 * and meant to play.
 */
package com.lansaren.android.module.pan.vedio

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.module.pan.vedio.scalable.ScaleManager
import com.lansaren.android.module.pan.vedio.scalable.Size
import com.lansaren.android.utils.Timer

/**
 * Desc : SDK 内置视频播放组件
 */
open class VideoView : AspectFrameLayout {

    /**
     * Added over the texture by setControllerView; it gets player events only if it implements
     * Player.EventListener or VideoListener, and it gets every timer tick.
     */
    private var controllerView: AbstractVideoControllerView? = null // 控制器视图

    /**
     * When true, reaching STATE_ENDED with playWhenReady set resets the stored progress for this
     * url and calls play again.
     */
    var loop: Boolean = false // 视频循环播放

    /**
     * Set by onVideoSizeChanged; while it is null, updateTransform returns without changing
     * anything.
     */
    private var videoSize: Size? = null // 视频尺寸
    private var viewSize: Size? = null // View 尺寸

    /**
     * 播放视频的 TextureView
     */
    private var textureView: TextureView? = null

    /**
     * Kept from onSurfaceTextureAvailable so that prepare can bind it to the player later; it is
     * cleared when the surface is destroyed.
     */
    private var surfaceTexture: SurfaceTexture? = null

    var onCompletionListener: OnCompletionListener? = null // 播放完成监听器

    var onFirstFrameListener: OnFirstFrameListener? = null // 第一帧监听器

    var onTickListener: OnTickListener? = null // 计时回调

    /**
     * Pushed to VideoManager at the end of each prepare, so a change takes effect on the next play
     * or playWhenReady.
     */
    var volume = 1f

    /**
     * Built as url plus hashCode, so two views showing the same url still get distinct ids; it
     * stays empty until setUrl is called.
     */
    private var playerId: String = ""

    private var videoUrl: String = ""
    /**
     * Both positions default to -1 and are passed as they are into the VideoSource on each
     * prepare.
     */
    var startPosition: Long = -1L // 时间戳
    var endPosition: Long = -1L // 时间戳
    var autoPlay = true
    private var timer = Timer()

    /**
     * The setter reapplies the matrix right away, but that has no visible effect until a video
     * size is known.
     */
    var scalableType: ScalableType = ScalableType.FIT_CENTER
        set(value) {
            field = value
            updateTransform()
        }

    // 是否拒绝事件拦截
    var disallowIntercept = true

    /**
     * A single object fills both listener roles, so the same reference can be added and later
     * removed.
     */
    private var videoListener = object : Player.EventListener, VideoListener {
        override fun onPlayerError(error: ExoPlaybackException) {

            timer.stop()

            (controllerView as? Player.EventListener)?.onPlayerError(error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            (controllerView as? Player.EventListener)?.onPlayerStateChanged(playWhenReady, playbackState)

            // Any pause stops ticking, whatever the playback state is.
            if (!playWhenReady) timer.stop()
            when (playbackState) {
                Player.STATE_IDLE -> {
                    timer.stop()
                }
                Player.STATE_BUFFERING -> {
                    timer.stop()
                }
                Player.STATE_READY -> {
                    // The timer is stopped and then started, so each READY event with
                    // playWhenReady restarts it.
                    if (playWhenReady) {
                        timer.stop()
                        timer.start()
                    }
                }
                Player.STATE_ENDED -> {
                    // Completion is reported before looping, so the listener fires on every pass
                    // through the end.
                    onCompletionListener?.onCompletion(this@VideoView)
                    if (loop && playWhenReady) {
                        VideoManager.resetProgress(videoUrl)
                        play()
                    } else {
                        timer.stop()
                    }
                }
            }
        }

        override fun onRenderedFirstFrame() {
            (controllerView as? VideoListener)?.onRenderedFirstFrame()
            onFirstFrameListener?.onFirstFrame(this@VideoView)
        }

        // Rotation and pixel ratio are ignored; only the raw width and height drive the scaling.
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            videoSize = Size(width, height)
            updateTransform()
        }
    }

    val url: String
        get() = videoUrl

    val currentPos: Long // 视频当前播放时长
        get() = VideoManager.getPlayerPosition(playerId)

    val duration: Long // 视频总时长
        get() = VideoManager.getPlayerDuration(playerId)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // When set, every touch asks the parent, such as a scrolling container, not to intercept
        // the gesture, and then dispatches as usual.
        if (disallowIntercept) parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    private fun setupSurfaceListener(textureView: TextureView) {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                surfaceTexture = surface
                attachSurface(surface)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                viewSize = Size(width, height)
                updateTransform()
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                surfaceTexture = null
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
    }

    private fun attachPlayerListeners() {
        // Listeners go on the player that VideoManager maps to this playerId; nothing is added if
        // that lookup returns null.
        val playerForId = VideoManager.getPlayerFor(playerId)
        playerForId?.addVideoListener(videoListener)
        playerForId?.addListener(videoListener)
    }

    /**
     * Adds the texture at full size (-1 is MATCH_PARENT), reads disallowIntercept from the
     * videoViewStyle attributes with a default of true, and hooks up the timer callback.
     */
    private fun initView(attrs: AttributeSet?) {

        textureView = TextureView(context)

        textureView?.isOpaque = true

        setupSurfaceListener(textureView!!)

        addView(textureView, -1, -1)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.videoViewStyle)
        disallowIntercept = ta.getBoolean(R.styleable.videoViewStyle_disallowIntercept, true)
        ta.recycle()


        timer.callback = tickCallback
    }

    private val tickCallback = object : Timer.Callback {
        override fun onTick() {
            controllerView?.onTick()
            onTickListener?.onTick(this@VideoView)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Set again here because onDetachedFromWindow clears it, so a view that is re-added to a
        // window ticks again.
        timer.callback = tickCallback
    }

    private fun detachPlayerListeners() {
        // Removal goes through VideoManager.getPlayer() with no id, whichever player that returns.
        val player = VideoManager.getPlayer()
        player?.removeListener(videoListener)
        player?.removeVideoListener(videoListener)
    }

    /**
     * Only records the url, id and flag; nothing loads until play or playWhenReady is called.
     */
    open fun setUrl(url: String, autoPlay: Boolean) {
        videoUrl = url
        playerId = url + hashCode()
        this.autoPlay = autoPlay
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachPlayerListeners()
        timer.callback = null
    }

    /**
     * -------------------------------------------------- 视频控制 ----------------------------------------------------
     */

    open fun play() {
        prepare(true, startPosition, endPosition)
    }

    open fun playWhenReady(playWhenReady: Boolean) {
        prepare(playWhenReady, startPosition, endPosition)
    }

    /**
     * The source is set before listeners and the surface are attached, because both look the
     * player up by playerId; the volume is applied after play.
     */
    private fun prepare(playWhenReady: Boolean, startPos: Long, endPos: Long) {
        startPosition = startPos
        endPosition = endPos
        VideoManager.setSource(VideoSource(playerId, videoUrl, autoPlay, startPosition, endPosition))

        attachPlayerListeners()
        // 重新绑定当前 surface
        attachSurface(surfaceTexture)

        VideoManager.play(playerId, playWhenReady)
        VideoManager.setVolume(playerId, volume)
    }

    /**
     * 释放当前资源
     */
    open fun release() {
        // Releases the player for this id first, then removes the listeners.
        VideoManager.release(playerId)
        detachPlayerListeners()
    }

    /**
     * 设置控制器视图
     */
    open fun setControllerView(controllerView: AbstractVideoControllerView) {
        // Any earlier controller is removed first, so only one sits above the texture; the new one
        // is added at full size and given a reference to this view.
        this.controllerView?.let { removeView(this.controllerView) }
        this.controllerView = controllerView
        addView(this.controllerView, -1, -1)
        this.controllerView?.setVideoView(this)
    }

    open fun setVideoUrl(url: String) {
        setUrl(url, true)
    }

    interface OnTickListener {
        fun onTick(videoView: VideoView)
    }

    interface OnFirstFrameListener {
        fun onFirstFrame(videoView: VideoView)
    }

    interface OnCompletionListener {
        fun onCompletion(videoView: VideoView)
    }

    // 更新变换
    private fun updateTransform() {
        // Returns early until a video size has arrived; viewSize is then rebuilt from the view's
        // current width and height, not from the size reported by the surface callback.
        val videoSize = videoSize ?: return
        viewSize = Size(width, height)
        textureView?.setTransform(
                ScaleManager(viewSize!!, videoSize)
                        .getMatrix(scalableType)
        )
        requestLayout()
        invalidate()
    }

    private fun attachSurface(surfaceTexture: SurfaceTexture?) {
        // Without a player for this id nothing happens; with a player but no texture yet, only the
        // transform is refreshed, and a later prepare binds the surface.
        VideoManager.getPlayerFor(playerId) ?: return // 播放器不存在时直接返回
        updateTransform()
        surfaceTexture ?: return
        // Each call wraps the texture in a new Surface.
        VideoManager.setSurface(Surface(surfaceTexture))
    }

    companion object {

        // 生成 assets 目录下文件的 url
        @JvmStatic
        fun getAssertUrl(path: String, name: String): String {
            return "file:///android_asset/$path/$name"
        }

        @JvmStatic
        fun getAssertUrl(path: String): String {
            return "file:///android_asset/$path"
        }

    }
}
