/*
 * A view that shows video from the shared VideoManager player on a TextureView it creates itself,
 * with an optional controller overlay. load sets the url and a per-view id, and start registers
 * that id as the player's source, adds listeners, attaches the surface and prepares. Callbacks
 * from the texture and from VideoViewListener keep the view and video sizes current, and
 * updateTransform scales the picture. Every player call passes this view's videoId, so it takes
 * effect only while this view owns the player.
 */
package com.lansaren.android.view.vedio

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView

import com.lansaren.android.base.R
import com.lansaren.android.utils.Timer
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.view.vedio.scalable.ScaleManager
import com.lansaren.android.view.vedio.scalable.Size

/**
 * 如果需要显示控制UI请设置ControllerView。
 * 所有可设置项都可以在初始化之后修改，如url, volume, loop等
 */
open class VideoView : AspectFrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    var viewSize: Size? = null
    var videoSize: Size? = null
    private var scalableType = ScalableType.FIT_CENTER
    /**
     * A single instance per view, so adding and removing it always refers to the same listener
     * object.
     */
    private val videoListener = VideoViewListener(this)
    /**
     * Started and stopped by VideoViewListener as play state changes, and its ticks go to the
     * controller set in setControllerView.
     */
    val timer = Timer()
    @JvmField
    var controllerView: AbstractVideoControllerView? = null
    var textureView: TextureView? = null
    /**
     * Empty until load runs, so control calls made before load match no source and do nothing.
     */
    var videoId: String = ""
    var url: String = ""
    var loop = false

    var volume: Float = 1f

    private var saveProgress: Boolean = true
    private var attachedSurface: Surface? = null
    private var attachedTexture: SurfaceTexture? = null
    var disallowIntercept = true
    /**
     * Setting it, including from the texture callbacks, immediately tries to hand the texture to
     * the player.
     */
    var surfaceTexture: SurfaceTexture? = null
        /**
         * store surface if has
         */
        set(surfaceTexture) {
            field = surfaceTexture
            attachSurface(surfaceTexture)
        }
    var onCompletionListener: OnCompletionListener? = null
    var onFirstFrameListener: OnFirstFrameListener? = null

    /**
     * When enabled, asks the parent on every touch event not to intercept, so scrolling containers
     * do not take gestures from the video.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (disallowIntercept) {
            // 阻止TextureView拦截滑动事件。
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun bindSurfaceListener(textureView: TextureView) {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                surfaceTexture = surface
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                viewSize = Size(width, height)
                updateTransform()
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                surfaceTexture = null
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
    }

    fun getCurrentPos(): Long {
        return VideoManager.getCurrentPosition(videoId)
    }

    fun getDuration(): Long {
        return VideoManager.getDuration(videoId)
    }

    /**
     * Adds listeners only when this view currently owns the player, so startPlayback must register
     * the source first.
     */
    protected fun addPlayerListeners() {
        val player = VideoManager.getPlayerFor(videoId) ?: return
        player.addVideoListener(videoListener)
        player.addListener(videoListener)
    }

    open fun isPlaying(): Boolean {
        return VideoManager.isPlaying(videoId)
    }

    private fun init(attrs: AttributeSet?) {
        val textureView: TextureView = TextureView(context)
        this.textureView = textureView
        bindSurfaceListener(textureView)
        // -1 is MATCH_PARENT for both width and height, so the texture fills the view.
        addView(textureView, -1, -1)
        val t = context
            .obtainStyledAttributes(attrs, R.styleable.videoViewStyle)
        disallowIntercept = t
            .getBoolean(R.styleable.videoViewStyle_disallowIntercept, true)
        t.recycle()
    }

    open fun pause() {
        VideoManager.pause(videoId)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removePlayerListeners()
    }

    /**
     * Removes listeners from whichever player the manager holds now, whether or not this view owns
     * it.
     */
    protected fun removePlayerListeners() {
        VideoManager.player?.apply {
            this.removeListener(videoListener)
            this.removeVideoListener(videoListener)
        }
    }

    open fun play() {
        VideoManager.play(videoId)
    }

    open fun load(url: String, saveProgress: Boolean) {
        this.url = url
        // Adds the view's hashCode to the url so two views that play the same url still get
        // different ids; for example "a.mp4" on a view with hash 42 becomes "a.mp4" followed by
        // "42".
        this.videoId = url + hashCode()
        this.saveProgress = saveProgress
    }

    /**
     * 初始化，需要在load之后调用。
     */
    open fun start() {
        startPlayback(true)
    }

    /**
     * videoPlayerView添加ControlView
     */
    open fun setControllerView(controllerView: AbstractVideoControllerView) {
        // Removes the previous controller before adding the new one, so only one overlay is
        // present at a time.
        this.controllerView?.let {
            removeView(it)
        }
        timer.callback = controllerView
        this.controllerView = controllerView
        addView(this.controllerView, -1, -1)
        this.controllerView?.setVideoView(this)
    }

    fun setScalableType(scalableType: ScalableType) {
        this.scalableType = scalableType
        updateTransform()
    }

    open fun setVideoUrl(url: String) {
        load(url, true)
    }

    /**
     * The order matters: the source must be set before the id-guarded calls, and the surface must
     * be attached before prepare so the first frame has a target.
     */
    open fun startPlayback(playWhenReady: Boolean) {
        VideoManager.setVideoSource(VideoSource(videoId, url, saveProgress))
        addPlayerListeners()
        attachSurface(surfaceTexture)
        VideoManager.prepare(videoId, playWhenReady)
        VideoManager.setVolume(videoId, volume)
    }

    open fun stop() {
        VideoManager.release(videoId)
        removePlayerListeners()
    }

    /**
     * Skipped until the video size is known; the view size is recomputed from the current layout
     * size each time.
     */
    fun updateTransform() {
        videoSize?.let {
            viewSize = Size(width, height)
            val matrix = ScaleManager(viewSize!!, it).createMatrix(scalableType)
            textureView?.setTransform(matrix)
            requestLayout()
            invalidate()
        }
    }

    /**
     * Reuses the existing Surface when the same texture comes in again, and releases the previous
     * Surface only after the player has switched to the new one.
     */
    private fun attachSurface(surface: SurfaceTexture?) {
        VideoManager.getPlayerFor(videoId) ?: return
        updateTransform()
        if (surface == null) {
            return
        }
        val old = attachedSurface
        val current = if (old != null && attachedTexture === surface) old else Surface(surface)
        attachedSurface = current
        attachedTexture = surface
        VideoManager.setSurface(current)
        if (old != null && old !== current) {
            old.release()
        }
    }

    companion object {
        /**
         * 工具方法，找到文件在asset中的url
         */
        @JvmStatic
        fun getAssertUrl(resPath: String, file: String): String {
            return "file:///android_asset/$resPath/$file"
        }

        /**
         * 工具方法，找到文件在asset中的url
         *
         * @param filePath like: dir/file01.png
         */
        @JvmStatic
        fun getAssertUrl(filePath: String): String {
            return "file:///android_asset/$filePath"
        }
    }

    public interface OnCompletionListener {
        public fun onCompletion(videoView: VideoView)
    }

    public interface OnFirstFrameListener {
        public fun onFirstFrame(videoView: VideoView)
    }

}
