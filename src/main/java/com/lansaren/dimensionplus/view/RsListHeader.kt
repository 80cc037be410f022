/*
 * A pull-to-refresh header for the SmartRefresh layout that shows one of three visuals by refresh
 * state. While the user drags, it shows a still frame chosen from asset images. Once releasing
 * would start a refresh, it plays a looping frame animation instead. During the refresh it shows a
 * progress bar. The init block inflates the layout, configures the animation view and loads both
 * frame lists. onMoving then maps the drag percent to a frame, and onStateChanged swaps
 * visibility, title text and animation playback.
 */
package com.lansaren.dimensionplus.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lansaren.android.getAppString
import com.lansaren.android.view.frameanimation.FrameAnimation
import com.lansaren.android.view.frameanimation.FrameAnimationUtil
import com.lansaren.android.view.frameanimation.FrameAnimationView
import com.lansaren.dimensionplus.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import java.io.File
import java.io.IOException

/**
 * The constructor declares IOException because asset listing and opening can throw it.
 */
class RsListHeader
@Throws(IOException::class)
constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    RefreshHeader {

    private val pullImageView: ImageView
    private val animationView: FrameAnimationView
    private val progressBar: ProgressBar
    private val titleTextView: TextView
    // Asset-relative paths of the pull frames, in the order AssetManager.list returns them;
    // onMoving indexes this list by drag percent.
    private val pullAnimPaths: List<String>
    // Frames handed to the animation view when the state reaches ReleaseToRefresh.
    private val releaseToRefreshAnimPaths: List<FrameAnimation.PathData>

    init {
        inflate(context, R.layout.layout_rs_list_header, this)
        pullImageView = findViewById<ImageView>(R.id.iv_pull)
        animationView = findViewById<FrameAnimationView>(R.id.view_animation)
        progressBar = findViewById<ProgressBar>(R.id.pb_loading)
        titleTextView = findViewById<TextView>(R.id.tv_title)

        // The release animation loops until a later state change stops it, and it keeps its last
        // frame visible when stopped.
        animationView.setRepeatMode(FrameAnimation.RepeatMode.INFINITE)
        animationView.setKeepLastFrame(true)
        animationView.setScaleType(FrameAnimation.ScaleType.FIT_CENTER)

        // AssetManager.list can return null, so orEmpty leaves an empty list when the folder is
        // missing; each name is prefixed with the folder so assets.open can find it.
        pullAnimPaths = context.assets.list("list_header_pull")
            ?.map { "list_header_pull${File.separator}${it}" }
            ?.toList()
            .orEmpty()

        releaseToRefreshAnimPaths =
            FrameAnimationUtil.getPathList(context, "list_header_release_to_refresh")
    }

    @SuppressLint("RestrictedApi")
    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        if (percent < 1) {
            // Since percent stays below 1, the index stays below size; for example, 20 frames at
            // percent 0.37 gives 7.4, which truncates to frame 7. At or beyond a full pull, no new
            // frame is set, so the last one stays.
            val index = (pullAnimPaths.size * percent).toInt()
            val path = pullAnimPaths[index]

            // A frame is decoded from assets on each move event, and use closes the stream after
            // decoding.
            pullImageView.setImageBitmap(
                context.assets.open(path).use { BitmapFactory.decodeStream(it) }
            )
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) = Unit

    // The refresh layout receives 500 as the time in milliseconds for the finish phase before the
    // header closes.
    @SuppressLint("RestrictedApi")
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = 500

    @SuppressLint("RestrictedApi")
    override fun onHorizontalDrag(percent: Float, offset: Int, extendHeight: Int) = Unit

    @SuppressLint("RestrictedApi")
    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        when (newState) {
            RefreshState.PullDownToRefresh -> {
                with(pullImageView) {
                    visibility = View.VISIBLE
                }
                with(animationView) {
                    visibility = View.INVISIBLE
                }
                with(progressBar) {
                    visibility = View.INVISIBLE
                }
                // The looping animation is stopped here so it does not keep running while hidden.
                animationView.stopAnimation()

                titleTextView.text = getAppString(R.string.rs_text_list_header_pull_to_refresh)

                // The image resets to the first frame so that every new pull starts from frame
                // zero.
                pullImageView.setImageBitmap(
                    context.assets.open(pullAnimPaths[0]).use { BitmapFactory.decodeStream(it) }
                )
            }
            RefreshState.ReleaseToRefresh -> {
                with(pullImageView) {
                    visibility = View.INVISIBLE
                }
                with(animationView) {
                    visibility = View.VISIBLE
                }
                with(progressBar) {
                    visibility = View.INVISIBLE
                }

                // The pull bitmap is cleared while the animation view takes its place.
                pullImageView.setImageBitmap(null)

                titleTextView.text =
                    getAppString(R.string.rs_text_list_header_release_to_refresh)

                // playAnimation receives the frame list loaded once in init.
                animationView.playAnimation(releaseToRefreshAnimPaths)
            }
            RefreshState.RefreshReleased -> {
                with(pullImageView) {
                    visibility = View.INVISIBLE
                }
                with(animationView) {
                    visibility = View.INVISIBLE
                }
                with(progressBar) {
                    visibility = View.VISIBLE
                }
                // Only the progress bar stays visible during the refresh.
                animationView.stopAnimation()

                titleTextView.text = getAppString(R.string.rs_text_list_header_refreshing)
            }
            // On finish, only the animation is stopped; visibility is left as it is until the next
            // PullDownToRefresh resets it.
            RefreshState.RefreshFinish -> {
                with(animationView) {
                    stopAnimation()
                }
            }
            else -> Unit
        }
    }

    override fun isSupportHorizontalDrag() = false

    @SuppressLint("RestrictedApi")
    override fun setPrimaryColors(vararg colors: Int) = Unit

    // Translate (the first style, a) moves the header together with the content.
    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.a
    }

    override fun getView(): View = this

    @SuppressLint("RestrictedApi")
    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) = Unit

    @SuppressLint("RestrictedApi")
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) = Unit
}
